// Stand-in for the Lands API (me.selsarel.lands.api.levels.Level): one land or nation level and its requirements.
package me.selsarel.lands.api.levels;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.selsarel.lands.api.levels.requirement.CachedRequirement;

public class Level {

   private final String name;
   private final List<CachedRequirement> requirements = new ArrayList<>();

   public Level(String name) {
      this.name = name;
   }

   public String getName() {
      return this.name;
   }

   public void addRequirement(CachedRequirement requirement) {
      this.requirements.add(requirement);
   }

   public List<CachedRequirement> getRequirements() {
      return Collections.unmodifiableList(this.requirements);
   }
}
