// Stand-in for the Bukkit API (org.bukkit.block.CreatureSpawner): a mob spawner.
package org.bukkit.block;

import org.bukkit.entity.EntityType;

public interface CreatureSpawner extends TileState {
   EntityType getSpawnedType();

   void setSpawnedType(EntityType type);
}
