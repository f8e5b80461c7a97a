package me.selsarel.upgradeablehoppers.api.framework.blockutil;

import org.jetbrains.annotations.NotNull;

/**
 * A compact chunk coordinate pair.
 */
public interface ChunkCoordinate {

  /**
   * The chunk x.
   * @return  Chunk x.
   */
  int getX();

  /**
   * The chunk z.
   * @return Chunk z.
   */
  int getZ();

  /**
   * Construct a new chunk coordinate.
   * @param x Chunk X.
   * @param z Chunk Z.
   * @return The chunk coordinate.
   */
  @NotNull
  static me.selsarel.upgradeablehoppers.api.framework.blockutil.impl.ChunkCoordinate of(int x, int z) {
    // Returns the implementation class that shares this simple name. Each call builds a new
    // instance.
    return new me.selsarel.upgradeablehoppers.api.framework.blockutil.impl.ChunkCoordinate(x, z);
  }
}
