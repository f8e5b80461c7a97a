/*
 * Hopper that collects dropped items from a square of chunks centred on its own, sized by the
 * SUCTION_RADIUS setting, and reports the CHUNK load mode. The same setting serves as its chunk
 * radius, which feeds the holder's suction radius, and bounds isInSuctionRadius.
 */
package me.selsarel.upgradeablehoppers.cache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import me.selsarel.upgradeablehoppers.api.enums.HopperFlag;
import me.selsarel.upgradeablehoppers.api.hopper.HopperStatus;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.chunk.LoadMode;
import me.selsarel.upgradeablehoppers.config.hopper.HopperLevel;
import me.selsarel.upgradeablehoppers.config.hopper.HopperSetting;
import me.selsarel.upgradeablehoppers.config.hopper.HopperType;
import me.selsarel.upgradeablehoppers.hopper.geometry.IntPair;

import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SuctionHopper extends HopperImpl {

  public SuctionHopper(HopperType type, WorldHopperCache worldCache, int x, int y, int z, UUID owner) {
    super(type, worldCache, x, y, z, owner);
  }

  public SuctionHopper(
      HopperType type,
      WorldHopperCache worldCache,
      int x,
      int y,
      int z,
      UUID owner,
      Map<HopperSetting, HopperLevel> config) {
    super(type, worldCache, x, y, z, owner, config);
  }

  public SuctionHopper(
      HopperType type,
      int hopperId,
      World world,
      int x,
      int y,
      int z,
      UUID owner,
      Map<HopperSetting, HopperLevel> config,
      HashSet<HopperFlag> flags,
      HopperStatus status,
      @Nullable String customName) {
    super(type, hopperId, world, x, y, z, owner, config, flags, status, customName);
  }

  @Override
  public @NotNull Collection<Entity> getNearbyItems() {
    int radius = getSetting(HopperSetting.SUCTION_RADIUS).value;

    IntPair chunkPos = this.getChunkHolder().chunkPos;

    // A radius below 2 scans only the hopper's own chunk, without the loaded check used for the
    // square below.
    if (radius < 2) {
      return this.getChunkEntities(chunkPos.first, chunkPos.second);
    }

    // Decrementing turns the setting into a reach beyond the centre chunk: radius 3 becomes 2 and
    // covers 5 by 5 chunks, 25 in all.
    radius--;
    Collection<Entity> list = new ArrayList<>();

    for (int chunkX = chunkPos.first - radius; chunkX <= chunkPos.first + radius; ++chunkX) {
      for (int chunkZ = chunkPos.second - radius; chunkZ <= chunkPos.second + radius; ++chunkZ) {

        // Unloaded chunks are skipped, so in this loop getChunkAt is reached only for loaded
        // chunks.
        if (position.getWorld().isChunkLoaded(chunkX, chunkZ)) {
          list.addAll(this.getChunkEntities(chunkX, chunkZ));
        }
      }
    }

    return list;
  }

  @Override
  public LoadMode getTransferMode() {
    return LoadMode.CHUNK;
  }

  @Override
  public int getChunkRadius() {
    return getSetting(HopperSetting.SUCTION_RADIUS).value;
  }

  @Override
  public boolean isInSuctionRadius(int x, int z) {
    // Shifting by 4 turns block coordinates into chunk coordinates and floors negatives: x -1
    // gives chunk -1, x 17 gives chunk 1. The comparison is strict, so radius 1 accepts only
    // distance 0.
    return this.chunkDistanceTo(x >> 4, z >> 4)
        < getSetting(HopperSetting.SUCTION_RADIUS).value;
  }

  /**
   * Returns the entities in one chunk that pass DROPPED_ITEMS.
   */
  private Collection<Entity> getChunkEntities(int chunkX, int chunkZ) {
    return Arrays.stream(
            this.position.getWorld().getChunkAt(chunkX, chunkZ).getEntities())
        .filter(DROPPED_ITEMS)
        .collect(Collectors.toList());
  }
}
