/*
 * Passes redstone on and off edges to upgradeable hoppers beside the changed block, so they can
 * track their powered state.
 */
package me.selsarel.upgradeablehoppers.redstone;

import me.selsarel.upgradeablehoppers.listener.BaseListener;
import me.selsarel.upgradeablehoppers.cache.BaseHopper;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockRedstoneEvent;

public class RedstoneListener extends BaseListener implements Listener {
	private static final BlockFace[] FACES = new BlockFace[] {
			BlockFace.NORTH,
			BlockFace.EAST,
			BlockFace.SOUTH,
			BlockFace.WEST
	};

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onBlockRedstone(BlockRedstoneEvent event) {
		int oldCurrent = event.getOldCurrent();
		int newCurrent = event.getNewCurrent();

		// Rising edge: the current goes from 0 to above 0.
		boolean powered = oldCurrent == 0 && newCurrent > 0;

		// only react when the signal switches on or off
		if (!powered && (oldCurrent <= 0 || newCurrent != 0)) {
			return;
		}

		Block block = event.getBlock();

		// Changes on a hopper block itself are ignored.
		if (block.getType() == Material.HOPPER) {
			return;
		}

		// Only the four horizontal neighbours are looked up, not the blocks above and below.
		for (BlockFace face : FACES) {
			BaseHopper hopper = HopperLookup.getHopper(block.getRelative(face));
			if (hopper != null) {
				hopper.setPowered(powered);
			}
		}
	}

}
