/*
 * Finds which horizontal neighbour holds the other half of a double chest, from the chest block
 * data's type and facing. getConnectedFace picks a turn direction from the half, and rotate turns
 * the facing a quarter turn.
 */
package me.selsarel.upgradeablehoppers.util;

import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Chest;
import org.jetbrains.annotations.Nullable;

/**
 * Double chest helpers.
 */
public final class ChestUtil {

    private ChestUtil() {
    }

    /**
     * The face towards the other half of a double chest, or null for a single chest. Seen from the
     * front, the other half of a left half lies clockwise of its facing, and that of a right half
     * counter-clockwise.
     */
    @Nullable
    public static BlockFace getConnectedFace(Chest chest) {
        switch (chest.getType()) {
            case LEFT:
                return rotate(chest.getFacing(), true);
            case RIGHT:
                return rotate(chest.getFacing(), false);
            // A SINGLE chest, like any type other than LEFT or RIGHT, has no other half.
            default:
                return null;
        }
    }

    /**
     * A quarter turn about the vertical axis. For example, a LEFT half facing NORTH turns
     * clockwise to EAST, so its other half is the block to the east. UP, DOWN and other faces give
     * null.
     */
    @Nullable
    private static BlockFace rotate(BlockFace face, boolean clockwise) {
        switch (face) {
            case NORTH:
                return clockwise ? BlockFace.EAST : BlockFace.WEST;
            case EAST:
                return clockwise ? BlockFace.SOUTH : BlockFace.NORTH;
            case SOUTH:
                return clockwise ? BlockFace.WEST : BlockFace.EAST;
            case WEST:
                return clockwise ? BlockFace.NORTH : BlockFace.SOUTH;
            default:
                return null;
        }
    }
}
