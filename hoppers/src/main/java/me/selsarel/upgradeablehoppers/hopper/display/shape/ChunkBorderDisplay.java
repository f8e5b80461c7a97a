/*
 * Outlines the border of a square of chunks centred on the hopper's chunk, with lime points one
 * block above the hopper. The constructor fixes the chunk set. For a chunk in that set,
 * processChunk draws each edge whose neighbouring chunk lies outside it, so shared inner edges are
 * skipped and only the outer border appears.
 */
package me.selsarel.upgradeablehoppers.hopper.display.shape;

import java.util.HashSet;
import java.util.Set;

import me.selsarel.upgradeablehoppers.api.framework.blockutil.impl.ChunkCoordinate;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.player.PlayerHoppers;

public class ChunkBorderDisplay extends AbstractParticleDisplay {

    private final Set<ChunkCoordinate> chunks = new HashSet<>();

    /**
     * Marks a square of (2 * (getChunkRadius() - 1) + 1) chunks per side around the hopper's chunk.
     * For example, a radius of 2 gives 3 x 3 chunks.
     */
    public ChunkBorderDisplay(PlayerHoppers session, HopperImpl hopper) {
        super(session, hopper);

        // A radius of 1 gives range 0, only the hopper's own chunk; a radius of 0 or less makes
        // min exceed max, so the set stays empty and nothing is drawn.
        int range = hopper.getChunkRadius() - 1;
        // The shift floors, so block -1 maps to chunk -1, where dividing by 16 would give 0.
        int chunkXHopper = hopper.position.x >> 4;
        int chunkZHopper = hopper.position.z >> 4;

        int minChunkZ = chunkZHopper - range;
        int maxChunkZ = chunkZHopper + range;
        int minChunkX = chunkXHopper - range;
        int maxChunkX = chunkXHopper + range;

        for (int x = minChunkX; x <= maxChunkX; x++) {
            for (int z = minChunkZ; z <= maxChunkZ; z++) {
                chunks.add(new ChunkCoordinate(x, z));
            }
        }
    }

    @Override
    protected void processChunk(int chunkX, int chunkZ) {
        if (!chunks.contains(new ChunkCoordinate(chunkX, chunkZ))) {
            return;
        }

        int x = chunkX << 4;
        int z = chunkZ << 4;
        int y = this.hopper.position.y + 1;

        if (!hasChunk(chunkX, chunkZ - 1)) {
            // Runs 17 times, ending on the next chunk's first block so that edges meet at the
            // corners; chunk 2 draws x 32 through 48.
            for (int i = x; i <= x + 16; i++) {
                points.add(new int[]{i, y, z});
            }
        }

        int z2 = z + 16;

        if (!hasChunk(chunkX, chunkZ + 1)) {
            for (int i = x; i <= x + 16; i++) {
                points.add(new int[]{i, y, z2});
            }
        }

        if (!hasChunk(chunkX - 1, chunkZ)) {
            for (int i = z; i <= z + 16; i++) {
                points.add(new int[]{x, y, i});
            }
        }

        int x2 = x + 16;

        if (!hasChunk(chunkX + 1, chunkZ)) {
            for (int i = z; i <= z + 16; i++) {
                points.add(new int[]{x2, y, i});
            }
        }
    }

    protected boolean hasChunk(int chunkX, int chunkZ) {
        return chunks.contains(new ChunkCoordinate(chunkX, chunkZ));
    }
}
