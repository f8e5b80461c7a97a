/*
 * Read-only view of one chunk's hoppers: coordinate lookups, load states and chunk position.
 */
package me.selsarel.upgradeablehoppers.cache;

import me.selsarel.upgradeablehoppers.api.hopper.Hopper;

public interface ChunkView {

  boolean containsHopper(int x, int y, int z);

  boolean isLoaded();

  boolean isChunkLoaded();

  Hopper getHopper(int x, int y, int z);

  int getChunkX();

  int getChunkZ();
}
