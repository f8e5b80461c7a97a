/*
 * Per-world registry of hopper chunks keyed by chunk x and z, with a parallel table of chunk link
 * sets and a hopper-count index that can outlive a chunk. Block lookups shift by 4 to find the
 * chunk and then ask it. Chunk registration and removal go through the scheduler, queued under
 * this object's lock, while link sets are added and removed directly. The class also names the
 * world's hopper table and forwards saves to the shared hopper manager.
 */
package me.selsarel.upgradeablehoppers.cache;

import com.google.common.collect.HashBasedTable;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.api.framework.holder.SQLNameable;
import me.selsarel.upgradeablehoppers.api.hopper.Hopper;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.sql.SqlUtil;
import me.selsarel.upgradeablehoppers.hopper2.HopperManager;
import me.selsarel.upgradeablehoppers.hopper.geometry.IntPair;
import me.selsarel.upgradeablehoppers.link.hopper.HopperLink;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WorldHopperCache implements WorldView, SQLNameable {

  public final HashBasedTable<Integer, Integer, HopperChunk> chunks = HashBasedTable.create();
  /**
   * An entry can outlive the chunk's removal from chunks unless that removal is made with
   * removeIndex. The value is the hopper count at the last update.
   */
  public final ConcurrentHashMap<IntPair, Integer> chunkIndexes = new ConcurrentHashMap<>();
  /**
   * Link sets by chunk x and z, kept apart from chunks; a set removes itself through setChunkSet
   * once emptied.
   */
  public final HashBasedTable<Integer, Integer, ChunkHopperSet> chunkSets = HashBasedTable.create();
  public final HopperManager manager;
  public final World world;
  /**
   * A plain HashSet with no synchronization, unlike the concurrent index map.
   */
  private final Set<IntPair> pendingChunks;

  public WorldHopperCache(World world) {
    // The manager is taken from the plugin's database when the cache is built.
    this.manager = UpgradeableHoppers.instance.database;
    this.pendingChunks = new HashSet<>();
    this.world = world;
  }

  public void addPendingChunk(IntPair chunkPos) {
    pendingChunks.add(chunkPos);
  }

  /**
   * The change runs through the scheduler rather than inline. remove true removes the chunk,
   * and removeIndex then also drops its index entry.
   */
  public synchronized void updateChunk(
      HopperChunk chunk, boolean remove, boolean removeIndex) {
    PluginCore.getScheduler().runTask(
        () -> {
          if (!remove) {
            HopperChunk existing = getChunk(chunk.getChunkX(), chunk.getChunkZ());

            // A different object already at this position is paused before being replaced, so its
            // hoppers' tasks stop.
            if (existing != null && !chunk.equals(existing)) {

              // old chunk which will be replaced by this chunk
              existing.pause();
            }

            this.chunks.put(chunk.getChunkX(), chunk.getChunkZ(), chunk);
            // Stores the count at the moment the task runs, which can differ from the count when
            // updateChunk was called.
            this.chunkIndexes.put(chunk.chunkPos, chunk.hoppers.size());
            chunk.loaded = true;
          } else {
            this.chunks.remove(chunk.getChunkX(), chunk.getChunkZ());
            chunk.loaded = false;

            if (removeIndex) {
              this.chunkIndexes.remove(chunk.chunkPos);
            }
          }
        });
  }

  /**
   * A null set removes the entry; this is how ChunkHopperSet unregisters itself.
   */
  public synchronized void setChunkSet(ChunkHopperSet set, int x, int z) {
    if (set != null) {
      this.chunkSets.put(x, z, set);
    } else {
      this.chunkSets.remove(x, z);
    }
  }

  public HopperChunk getChunk(int x, int z) {
    return this.chunks.get(x, z);
  }

  public HopperChunk getChunkHoppers(int x, int z) { return getChunk(x, z); }

  /**
   * Returns the index's live key set, which still includes chunks removed from chunks without
   * removeIndex.
   */
  public Set<IntPair> getLoadedChunkKeys() {
    return this.chunkIndexes.keySet();
  }

  public Collection<HopperChunk> getChunks() {
    return this.chunks.values();
  }

  /**
   * Checks every registered chunk in turn; null when none holds the id.
   */
  public HopperImpl findHopperById(int id) {
    for (HopperChunk chunk : getChunks()) {
      HopperImpl hopper = chunk.getHopperById(id);

      if (hopper != null) {
        return hopper;
      }
    }

    return null;
  }

  public HopperImpl findHopper(int x, int y, int z) {
    // x >> 4 floors toward negative infinity, so block -17 maps to chunk -2 and block 15 to chunk
    // 0; null when that chunk is not registered.
    HopperChunk chunk = getChunk(x >> 4, z >> 4);

    if (chunk == null) {
      return null;
    }

    return chunk.findHopperAt(x, y, z);
  }

  public HopperImpl findHopper(Location location) {
    int x = location.getBlockX();
    int z = location.getBlockZ();

    HopperChunk chunk = getChunk(x >> 4, z >> 4);

    if (chunk == null) {
      return null;
    }
    return chunk.findHopperAt(x, location.getBlockY(), z);
  }

  public @Nullable HopperLink getHopperAt(Block block) {
    // Normalizes through getMainChestBlock first, then looks up by that block's location.
    block = HopperManager.getMainChestBlock(block);
    return this.getHopperAt(block.getLocation());
  }

  public HopperLink getHopperAt(int x, int y, int z) {
    ChunkHopperSet set = this.chunkSets.get(x >> 4, z >> 4);

    if (set == null) {
      return null;
    }

    return set.getHopperAt(x, y, z);
  }

  public HopperLink getHopperAt(Location location) {
    return this.getHopperAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
  }

  public HopperLink getHopperAt(Inventory inventory) {
    Location location = inventory.getLocation();
    int x = location.getBlockX();
    int z = location.getBlockZ();

    // Picks the set from the inventory's location, then matches the inventory itself within that
    // set.
    ChunkHopperSet set = this.chunkSets.get(x >> 4, z >> 4);

    if (set == null) {
      return null;
    }

    return set.getHopperAt(inventory);
  }

  public ChunkHopperSet getChunkSet(int x, int z) {
    return chunkSets.get(x, z);
  }

  public Collection<ChunkHopperSet> getChunkSets() {
    return chunkSets.values();
  }

  public Collection<ChunkHopperSet> getBlockCaches() { return getChunkSets(); }

  @Override
  public String getName() {
    return world.getName();
  }

  /**
   * Unprefixed name; getTableName adds the database prefix through SqlUtil.
   */
  public String getHoppersTableName() {
    return world.getName() + "_hoppers";
  }

  @NotNull
  @Override
  public String getTableName() {
    return SqlUtil.toTableName(UpgradeableHoppers.getInstance().getDatabase().prefix, this.getName() + "_hoppers");
  }

  @Override
  public UUID getUniqueId() {
    return world.getUID();
  }

  @Override
  public World getWorld() {
    return this.world;
  }

  public boolean isPending(IntPair chunkPos) {
    return pendingChunks.contains(chunkPos);
  }

  @Override
  public boolean hasHopper(Location location) {
    return hasHopper(location.getBlockX(), location.getBlockY(), location.getBlockZ());
  }

  public boolean hasHopper(int x, int y, int z) {
    HopperChunk chunk = getChunk(x >> 4, z >> 4);

    if (chunk == null) {
      return false;
    }

    return chunk.containsHopper(x, y, z);
  }

  /**
   * Tests presence in the index only, so a chunk closed without removeIndex still counts as
   * loaded.
   */
  public boolean isLoaded(IntPair chunkPos) {
    return chunkIndexes.containsKey(chunkPos);
  }

  public void save() {
    manager.addWorld(this);
  }

  /**
   * Removes after the loop, because removing inside the for-each would throw
   * ConcurrentModificationException; only the first match is removed.
   */
  public void removePendingChunk(int chunkX, int chunkZ) {
    IntPair toRemove = null;

    for (IntPair chunkPos : pendingChunks) {
      if (chunkPos.matches(chunkX, chunkZ)) {
        toRemove = chunkPos;
        break;
      }
    }

    if (toRemove != null) {
      pendingChunks.remove(toRemove);
    }
  }

  /**
   * Passes this cache to the manager's deleteWorld while holding the cache lock.
   */
  public synchronized void saveHoppers() {
    manager.deleteWorld(this);
  }

  @Override
  public Hopper getHopper(Location location) {
    return this.findHopper(location);
  }

  @Override
  public Hopper getHopper(int x, int y, int z) {
    return this.findHopper(x, y, z);
  }
}
