// Stand-in for the Lands API (me.selsarel.lands.api.memberholder.MemberHolder): a land or nation with its requirement cache.
package me.selsarel.lands.api.memberholder;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public abstract class MemberHolder {

   public enum Type {
      LAND,
      NATION
   }

   private final String name;
   private final Map<String, Float> requirementCache = new ConcurrentHashMap<>();

   protected MemberHolder(String name) {
      this.name = name;
   }

   public abstract Type getType();

   /**
    * 0 when nothing is cached under the id.
    */
   public float getCachedRequirement(String id) {
      return this.requirementCache.getOrDefault(id, 0.0F);
   }

   public float getOrComputeRequirement(String id, Supplier<Float> compute) {
      Float value = this.requirementCache.get(id);
      if (value == null) {
         value = compute.get();
         this.requirementCache.put(id, value);
      }

      return value;
   }

   /**
    * Adds the change to the cached value. With onlyIfCached, an id without a cached value stays
    * uncached, so its next read computes it afresh.
    */
   public CompletableFuture<Void> modifyRequirementCache(String id, int change, boolean onlyIfCached) {
      if (onlyIfCached) {
         this.requirementCache.computeIfPresent(id, (key, value) -> value + change);
      } else {
         this.requirementCache.merge(id, (float) change, Float::sum);
      }

      return CompletableFuture.completedFuture(null);
   }

   @Override
   public String toString() {
      return this.name;
   }
}
