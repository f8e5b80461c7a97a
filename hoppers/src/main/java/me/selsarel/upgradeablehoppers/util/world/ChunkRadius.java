/*
 * Tests whether a chunk lies in a square of chunks around an origin chunk.
 */
package me.selsarel.upgradeablehoppers.util.world;

/**
 * Chunk distance tests.
 */
public final class ChunkRadius {

    private ChunkRadius() {
    }

    /**
     * True when the chunk lies in the square of the given radius in chunks around the origin
     * chunk. The edge counts as inside.
     */
    public static boolean isWithinRadius(int chunkX, int chunkZ, int radius, int originX, int originZ) {
        // With origin 0,0 and radius 2, chunk 2,-2 is inside and 3,0 is outside. A negative radius
        // never matches.
        return Math.abs(chunkX - originX) <= radius && Math.abs(chunkZ - originZ) <= radius;
    }
}
