// Stand-in for the Bukkit API (org.bukkit.event.entity.SpawnerSpawnEvent): a spawner spawns an entity.
package org.bukkit.event.entity;

import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.Entity;

public class SpawnerSpawnEvent extends EntitySpawnEvent {
   private final CreatureSpawner spawner;

   public SpawnerSpawnEvent(Entity spawnee, CreatureSpawner spawner) {
      super(spawnee);
      this.spawner = spawner;
   }

   public CreatureSpawner getSpawner() {
      return spawner;
   }
}
