/*
 * Passes redstone on and off switches to hoppers beside the changed block by setting their powered
 * state.
 */
package me.selsarel.upgradeablehoppers.listeners2;

import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.listener.BaseListener;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockRedstoneEvent;

public class RedstoneListener extends BaseListener implements Listener {
    private static final BlockFace[] horizontalFaces = new BlockFace[]{BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST};

    /**
     * Runs at MONITOR and skips cancelled events, so it sees the current after other listeners
     * have acted.
     */
    @EventHandler(
            priority = EventPriority.MONITOR,
            ignoreCancelled = true
    )
    public void onRedstone(BlockRedstoneEvent event) {
        int oldCurrent = event.getOldCurrent();
        int newCurrent = event.getNewCurrent();
        // Example: old 0, new 15 gives powered true; old 15, new 0 passes through the second half
        // of the test below with powered false; old 15, new 7 is ignored.
        boolean powered = oldCurrent == 0 && newCurrent > 0;
        // Only react when the signal switches between off and on
        if (powered || oldCurrent > 0 && newCurrent == 0) {
            Block block = event.getBlock();
            // An event on a hopper block itself is skipped; for any other block, only its four
            // horizontal neighbours are checked, not those above or below.
            if (block.getType() != Material.HOPPER) {
                for (BlockFace face : horizontalFaces) {
                    Block relative = block.getRelative(face);
                    HopperImpl hopper = this.dataManager.findHopper(relative);
                    // A null result means no hopper on that face, which is skipped.
                    if (hopper != null) {
                        hopper.setPowered(powered);
                    }
                }

            }
        }
    }
}
