/*
 * Chunk x and z pair used as a hash key, with equals and hashCode both built from the two fields.
 */
package me.selsarel.upgradeablehoppers.hopper.coords;

import java.util.Objects;

public class ChunkCoords {
    /**
     * Fields are public and mutable; changing one while the object is a map key leaves it under
     * the old hash.
     */
    public int x;
    public int z;

    public ChunkCoords(int x, int z) {
        this.x = x;
        this.z = z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.x, this.z);
    }

    /**
     * Compares against raw numbers, so callers need not build a ChunkCoords to test a position.
     */
    public boolean matches(int x, int z) {
        return this.x == x && this.z == z;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ChunkCoords)) {
            return false;
        } else {
            ChunkCoords coords = (ChunkCoords)obj;
            return coords.x == this.x && coords.z == this.z;
        }
    }
}
