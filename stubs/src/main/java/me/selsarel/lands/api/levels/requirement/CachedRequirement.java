// Stand-in for the Lands API (me.selsarel.lands.api.levels.requirement.CachedRequirement): a level requirement whose value each holder caches.
package me.selsarel.lands.api.levels.requirement;

import java.util.List;

import me.selsarel.lands.api.memberholder.MemberHolder;

import org.bukkit.plugin.Plugin;

public abstract class CachedRequirement {

   private final String id;
   private final String name;
   private final String displayRequired;

   public CachedRequirement(Plugin plugin, String id, String name, List<String> description, int required, String displayRequired) {
      this.id = id;
      this.name = name;
      this.displayRequired = displayRequired;
   }

   /**
    * Computes the value afresh; the result is kept in the holder's cache.
    */
   public abstract float retrieveValue(MemberHolder holder);

   public String getProgressDisplay(MemberHolder holder) {
      return getValue(holder) + "/" + this.displayRequired;
   }

   /**
    * The cached value, computed with retrieveValue when the holder has none yet.
    */
   public float getValue(MemberHolder holder) {
      return holder.getOrComputeRequirement(this.id, () -> retrieveValue(holder));
   }

   public String getName() {
      return this.name;
   }
}
