/*
 * Block position carrying a hopper id, an optional live hopper and an optional formatted custom
 * name. getOrCreate prefers the hopper the database finds at that block; otherwise it builds a
 * position from the given id and name.
 */
package me.selsarel.upgradeablehoppers.cache;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.api.framework.blockutil.impl.BlockPosition;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.core.PluginCore;

import org.bukkit.World;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HopperPosition extends BlockPosition {

  public final int hopperId;

  /**
   * Set only when built from a hopper or through setHopper; when present with a non-null display
   * name, that name wins over customName.
   */
  @Nullable private HopperImpl hopper;

  public void setHopper(@Nullable HopperImpl hopper) {
    this.hopper = hopper;
  }

  public void setCustomName(String customName) {
    this.customName = customName;
  }

  @Nullable public String customName;

  public HopperPosition(@NotNull HopperImpl hopper) {
    this(hopper.getWorld(), hopper.position.x, hopper.position.y, hopper.position.z, hopper.getHopperId(), null);
    this.hopper = hopper;
  }

  public static HopperPosition getOrCreate(World world, int x, int y, int z, int hopperId, @Nullable String customName) {
    HopperImpl hopper = UpgradeableHoppers.getInstance().getDatabase().getHopper(world, x, y, z);

    if (hopper != null) {
      return new HopperPosition(hopper);
    }

    return new HopperPosition(world, x, y, z, hopperId, customName);
  }

  private HopperPosition(World world, int x, int y, int z, int hopperId, @Nullable String customName) {
    super(world, x, y, z);
    // The name is formatted once here, whereas setCustomName stores its argument as given.
    this.customName = customName == null ? null : PluginCore.getInstance().getTextFormatter().format(customName);
    this.hopperId = hopperId;
  }

  public @NotNull String getDisplayName() {
    if (hopper != null && hopper.getDisplayName() != null) {
      return hopper.getDisplayName();
    }

    // Falls back to a world and coordinates text, for example "World: world X: 1 Y: 64 Z: -3".
    return customName == null ? "World: " + world.getName() + " X: " + this.getX() + " Y: " + this.getY() + " Z: " + this.getZ() : customName;
  }
}
