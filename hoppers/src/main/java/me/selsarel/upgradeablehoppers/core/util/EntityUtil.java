/*
 * Switches off despawning, AI and collision for mobs. removeAiInChunk applies removeAi, with
 * collision also off, to the filtered living entities of one chunk.
 */
package me.selsarel.upgradeablehoppers.core.util;

import java.util.function.Predicate;

import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

/**
 * Mob set-up for the stacker.
 */
public class EntityUtil {

   /**
    * A stacked mob stands for many, so it must not despawn.
    */
   public static void prepareEntity(Entity entity) {
      if (entity instanceof LivingEntity) {
         ((LivingEntity) entity).setRemoveWhenFarAway(false);
      }
   }

   /**
    * With pushingToo the entity also stops being pushed by others.
    */
   public static void removeAi(LivingEntity entity, boolean pushingToo) {
      entity.setAI(false);
      if (pushingToo) {
         entity.setCollidable(false);
      }
   }

   public static void removeAiInChunk(World world, int chunkX, int chunkZ, Predicate<Entity> filter) {
      // An unloaded chunk is skipped, so this method never forces a chunk to load.
      if (!world.isChunkLoaded(chunkX, chunkZ)) {
         return;
      }

      for (Entity entity : world.getChunkAt(chunkX, chunkZ).getEntities()) {
         // The type check runs first, so the filter is only ever tested on living entities.
         if (entity instanceof LivingEntity && filter.test(entity)) {
            removeAi((LivingEntity) entity, true);
         }
      }
   }
}
