// Stand-in for the Bukkit API (org.bukkit.block.BlockState): a snapshot of a block, written back by update.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;

public interface BlockState {
   Block getBlock();

   BlockData getBlockData();

   Location getLocation();

   boolean update();

   boolean update(boolean force);

   boolean update(boolean force, boolean applyPhysics);
}
