/*
 * Block position in a named world, tagged with a hopper id. The two equality tests differ:
 * equals(Object) compares only the hopper id, while equals(int, int, int) compares only the block
 * coordinates, taken in x, z, y order, ignoring world and id.
 */
package me.selsarel.upgradeablehoppers.hopper.geometry;

import me.selsarel.upgradeablehoppers.api.hopper.Coordinate;

public class WorldCoordinate implements Coordinate {

    public final int blockY;
    public final int blockZ;
    public final int blockX;
    public final int hopperId;
    public final String world;
    private final int cachedHash;

    public WorldCoordinate(int hopperId, String world, int blockX, int blockZ, int blockY) {
        this.hopperId = hopperId;
        this.world = world;

        this.blockX = blockX;
        this.blockZ = blockZ;
        this.blockY = blockY;

        // Computed once as x times y. For example, x 10 and y 64 give 640, and any position with x
        // or y at 0 hashes to 0.
        this.cachedHash = blockX * blockY;
    }

    @Override
    public boolean equals(int blockX, int blockZ, int blockY) {
        return this.blockX == blockX && this.blockY == blockY && this.blockZ == blockZ;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof WorldCoordinate)) {
            return false;
        }

        if (((WorldCoordinate) object).hopperId == hopperId) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return cachedHash;
    }

    @Override
    public String toString() {
        return "" + hopperId + ":" + world + ":" + blockX + ":" + blockZ + ":" + blockY;
    }
}
