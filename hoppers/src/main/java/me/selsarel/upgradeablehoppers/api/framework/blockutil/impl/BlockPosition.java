/*
 * An immutable block position in a world. Equality compares the three coordinates and then the
 * world, and the hash uses the world's name, so instances work as map keys. Helpers convert it to
 * a chunk, block or Location.
 */
package me.selsarel.upgradeablehoppers.api.framework.blockutil.impl;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.jetbrains.annotations.NotNull;

/**
 * A block position with value equality, usable as a map key.
 */
public class BlockPosition implements me.selsarel.upgradeablehoppers.api.framework.blockutil.BlockPosition {

  @NotNull
  public final World world;
  public final int x;
  public final int y;
  public final int z;

  public BlockPosition(@NotNull World world, int x, int y, int z) {
    this.world = world;
    this.x = x;
    this.y = y;
    this.z = z;
  }

  @Override
  public @NotNull World getWorld() {
    return world;
  }

  @Override
  public int getX() {
    return x;
  }

  @Override
  public int getY() {
    return y;
  }

  @Override
  public int getZ() {
    return z;
  }

  /**
   * An arithmetic shift by 4 rounds down, so x = -1 gives chunk -1 and x = 17 gives chunk 1.
   */
  public int getChunkX() {
    return x >> 4;
  }

  public int getChunkZ() {
    return z >> 4;
  }

  /**
   * Looks up the block each time it is called; no block is cached.
   */
  public Block getBlock() {
    return world.getBlockAt(x, y, z);
  }

  public Location toLocation() {
    return new Location(world, x, y, z);
  }

  /**
   * Compares coordinates only, ignoring the world.
   */
  public boolean equals(int x, int y, int z) {
    return this.x == x && this.y == y && this.z == z;
  }

  public boolean equals(World world, int x, int y, int z) {
    return equals(x, y, z) && this.world.equals(world);
  }

  /**
   * Only this class matches, so another implementation of the interface at the same spot is never
   * equal.
   */
  @Override
  public boolean equals(Object object) {
    if (!(object instanceof BlockPosition)) {
      return false;
    }

    BlockPosition other = (BlockPosition) object;
    return equals(other.world, other.x, other.y, other.z);
  }

  @Override
  public int hashCode() {
    // Equal positions share a world and therefore its name, so equal objects always hash alike.
    return Objects.hash(world.getName(), x, y, z);
  }

  @Override
  public String toString() {
    // For example, world "w" at 10, 64, -3 prints w:10:64:-3.
    return world.getName() + ":" + x + ":" + y + ":" + z;
  }
}
