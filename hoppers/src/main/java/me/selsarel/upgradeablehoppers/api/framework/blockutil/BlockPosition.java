/*
 * Read-only world and block coordinates; of builds the concrete value class.
 */
package me.selsarel.upgradeablehoppers.api.framework.blockutil;

import org.bukkit.World;
import org.jetbrains.annotations.NotNull;

/**
 * A read-only block position.
 */
public interface BlockPosition {

  @NotNull
  World getWorld();

  int getX();

  int getY();

  int getZ();

  /**
   * The impl class has the same simple name, hence the full package name in this signature.
   */
  @NotNull
  static me.selsarel.upgradeablehoppers.api.framework.blockutil.impl.BlockPosition of(@NotNull World world, int x, int y, int z) {
    return new me.selsarel.upgradeablehoppers.api.framework.blockutil.impl.BlockPosition(world, x, y, z);
  }
}
