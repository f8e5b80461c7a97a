// Stand-in for the Bukkit API (org.bukkit.block.Block): one position of a world.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
   Material getType();

   void setType(Material type);

   void setType(Material type, boolean applyPhysics);

   BlockState getState();

   Location getLocation();

   World getWorld();

   Chunk getChunk();

   int getX();

   int getY();

   int getZ();

   Block getRelative(BlockFace face);

   Block getRelative(int modX, int modY, int modZ);

   boolean isBlockPowered();

   int getBlockPower();
}
