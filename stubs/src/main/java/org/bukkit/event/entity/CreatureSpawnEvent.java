// Stand-in for the Bukkit API (org.bukkit.event.entity.CreatureSpawnEvent): a living entity spawns for a reason.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;

public class CreatureSpawnEvent extends EntitySpawnEvent {
   private final SpawnReason spawnReason;

   public CreatureSpawnEvent(LivingEntity spawnee, SpawnReason spawnReason) {
      super(spawnee);
      this.spawnReason = spawnReason;
   }

   @Override
   public LivingEntity getEntity() {
      return (LivingEntity) entity;
   }

   public SpawnReason getSpawnReason() {
      return spawnReason;
   }

   /**
    * SpawnReason lists only some of Bukkit's reasons, so valueOf on names such as TRAP or
    * VILLAGE_DEFENSE throws here.
    */
   public enum SpawnReason {
      NATURAL, JOCKEY, SPAWNER, EGG, SPAWNER_EGG, LIGHTNING, BUILD_SNOWMAN, BUILD_IRONGOLEM, BREEDING, SLIME_SPLIT, REINFORCEMENTS,
      NETHER_PORTAL, DISPENSE_EGG, INFECTION, CURED, COMMAND, CUSTOM, DEFAULT
   }
}
