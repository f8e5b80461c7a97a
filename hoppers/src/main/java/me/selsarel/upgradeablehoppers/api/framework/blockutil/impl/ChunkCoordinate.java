/*
 * An immutable chunk x and z pair with value equality and hashing, usable as a map or set key.
 */
package me.selsarel.upgradeablehoppers.api.framework.blockutil.impl;

import java.util.Objects;

/**
 * A chunk coordinate value.
 */
public class ChunkCoordinate implements me.selsarel.upgradeablehoppers.api.framework.blockutil.ChunkCoordinate {

  private final int x;
  private final int z;

  public ChunkCoordinate(int x, int z) {
    this.x = x;
    this.z = z;
  }

  @Override
  public int getX() {
    return x;
  }

  @Override
  public int getZ() {
    return z;
  }

  /**
   * Compares both coordinates; an object of another class is never equal.
   */
  @Override
  public boolean equals(Object object) {
    if (!(object instanceof ChunkCoordinate)) {
      return false;
    }

    ChunkCoordinate other = (ChunkCoordinate) object;
    return other.x == x && other.z == z;
  }

  @Override
  public int hashCode() {
    return Objects.hash(x, z);
  }
}
