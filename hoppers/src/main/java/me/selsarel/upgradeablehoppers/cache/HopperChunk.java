/*
 * Holds one chunk's hoppers keyed by footprint and tracks the largest suction radius among them.
 * loadHoppers registers the chunk with its world cache, loads each hopper, drops those that fail,
 * breaks those pending deletion and then unpauses. pause and resume stop or restart every hopper's
 * tasks, and resume also ticks the chunk's link set. close pauses the chunk and then schedules its
 * removal from the world cache, whose chunkIndexes map this chunk keeps updated with its hopper
 * count.
 */
package me.selsarel.upgradeablehoppers.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.api.events.hopper.HopperBreakEvent;
import me.selsarel.upgradeablehoppers.api.hopper.Hopper;
import me.selsarel.upgradeablehoppers.api.hopper.HopperStatus;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.hopper.coords.HopperFootprint;
import me.selsarel.upgradeablehoppers.hopper.geometry.IntPair;

public class HopperChunk implements ChunkView {

  /**
   * Keyed by footprint, so one footprint holds at most one hopper; containsHopper and findHopperAt
   * build a footprint in this world to look one up.
   */
  public final ConcurrentHashMap<HopperFootprint, HopperImpl> hoppers = new ConcurrentHashMap<>();
  public final IntPair chunkPos;
  public final WorldHopperCache worldCache;
  private int suctionRadius;
  /**
   * A new chunk starts paused and unloaded. loaded is set later by the world cache's scheduled
   * update.
   */
  public boolean loaded, paused;

  public int getSuctionRadius() {
    return suctionRadius;
  }

  public HopperChunk(WorldHopperCache worldCache, int chunkX, int chunkZ) {
    this.paused = true;
    this.worldCache = worldCache;
    this.chunkPos = new IntPair(chunkX, chunkZ);
    this.loaded = false;
  }

  @Override
  public int getChunkX() {
    return chunkPos.first;
  }

  @Override
  public int getChunkZ() {
    return chunkPos.second;
  }

  public void addHopper(HopperImpl hopper) {
    HopperFootprint position = hopper.getHopperCoordinate();
    HopperImpl previous = this.hoppers.put(position, hopper);

    // If a hopper with another id already sits at this footprint, the old entry is put back and
    // the newcomer is deleted from the database, so neither the index nor the radius changes. The
    // same id simply replaces the entry.
    if (previous != null && previous.getHopperId() != hopper.getHopperId()) {
      PluginCore.logWarning("Detected duplicated hopper (coords). Deleting duplicate.");
      this.hoppers.put(position, previous);
      UpgradeableHoppers.getInstance().getDatabase().removeHopper(hopper, hopper.getOwner(), false);
      return;
    }

    this.hoppers.put(hopper.getHopperCoordinate(), hopper);
    // Records this chunk's hopper count in the world index. isLoaded(IntPair) tests for presence
    // only.
    this.worldCache.chunkIndexes.put(chunkPos, this.hoppers.size());
    this.updateSuctionRadius(hopper);
  }

  @Override
  public boolean isChunkLoaded() {
    return this.worldCache.world.isChunkLoaded(chunkPos.first, chunkPos.second);
  }

  public boolean isEmpty() {
    return hoppers.isEmpty();
  }

  @Override
  public boolean containsHopper(int x, int y, int z) {
    return this.hoppers.containsKey(new HopperFootprint(this.worldCache.getWorld(), x, y, z));
  }

  @Override
  public boolean isLoaded() {
    return loaded;
  }

  /**
   * Registration runs through the scheduler, so loaded may still be false when this returns.
   * Loading works on a copy: a hopper whose load returns false has its links and tasks deleted and
   * leaves the copy, but it stays in hoppers. A hopper that throws is logged and stays in the
   * copy.
   */
  public void loadHoppers(boolean keepIfEmpty) {
    worldCache.updateChunk(this, false, false);

    // link hoppers
    Collection<HopperImpl> linked = new ArrayList<>(this.hoppers.values());

    linked.removeIf(hopper -> {
      try {
        if (!hopper.load(this)) {
          hopper.deleteLinksAndTasks();
          return true;
        }

        this.updateSuctionRadius(hopper);
      } catch (Throwable error) {
        PluginCore.logError("Failed to load hopper link. World: " + hopper.getHopperCoordinate().getWorld().getName() + " H-x: " + hopper.getHopperCoordinate().getX() + " H-y: " + hopper.getHopperCoordinate().getY() + " H-z: " + hopper.getHopperCoordinate().getZ(), error);
      }
      return false;
    });

    // Only hoppers that loaded or threw reach this loop; an unclaim or untrust deletion status
    // breaks the hopper with the matching reason.
    for (HopperImpl hopper : linked) {
      HopperStatus status = hopper.getStatus();

      if (status == HopperStatus.DELETION_PENDING_UNCLAIM || status == HopperStatus.DELETION_PENDING_UNTRUST) {
        hopper.breakHopper(null, null, status == HopperStatus.DELETION_PENDING_UNTRUST ? HopperBreakEvent.Reason.REGION_UNTRUST : HopperBreakEvent.Reason.REGION_UNCLAIM);
      }
    }

    // With keepIfEmpty an empty chunk stays, with its index entry. Otherwise an empty chunk is
    // closed and its index removed.
    if (!keepIfEmpty && hoppers.isEmpty()) {
      // remove index too
      close(true);
    }

    this.paused = false;
  }

  /**
   * Recomputes the maximum over all hoppers whichever one changed, so a removal can lower it:
   * radii 1, 3 and 2 give 3, and an empty chunk gives 0.
   */
  public void updateSuctionRadius(HopperImpl hopper) {
    this.suctionRadius = this.hoppers.values().stream().mapToInt(HopperImpl::getChunkRadius).max().orElse(0);
  }

  /**
   * Does nothing when already paused; a hopper that throws is logged and the remaining hoppers are
   * still stopped.
   */
  public void pause() {
    if (paused) {
      return;
    }

    // pause hoppers
    hoppers.values().forEach(hopper -> {
      try {
        hopper.stopTasks();
      } catch (Throwable error) {
        PluginCore.logError("Failed to pause hopper: " + this.toString(), error);
      }
    });

    this.paused = true;
  }

  /**
   * Does nothing unless paused; after restarting each hopper it ticks this chunk's link set, if
   * the world cache holds one.
   */
  public void resume() {
    if (!paused) {
      return;
    }

    // resume hoppers
    hoppers.values().forEach(hopper -> {
      try {
        hopper.resume();
      } catch (Throwable error) {
        PluginCore.logError("Failed to resume hopper: " + hopper.toString(), error);
      }
    });

    // resume the ChunkHopperSet tick
    ChunkHopperSet set = worldCache.chunkSets.get(chunkPos.first, chunkPos.second);

    if (set != null) {
      set.tickHoppers();
    }

    this.paused = false;
  }

  public CompletableFuture<Void> saveAsync() {
    return worldCache.manager.saveChunk(this);
  }

  /**
   * Pausing happens at once, but removal from the world cache, and with removeIndex the index
   * entry, happens later on the scheduler.
   */
  public void close(boolean removeIndex) {
    pause();
    this.worldCache.updateChunk(this, true, removeIndex);
  }

  public void removeHopper(HopperImpl hopper) {
    this.hoppers.remove(hopper.position);
    this.updateSuctionRadius(hopper);
  }

  @Override
  public Hopper getHopper(int x, int y, int z) {
    return findHopperAt(x, y, z);
  }

  public HopperImpl getHopperAt(int x, int y, int z) { return findHopperAt(x, y, z); }

  public boolean isActive() { return !paused; }

  public HopperImpl findHopperAt(int x, int y, int z) {
    return hoppers.get(new HopperFootprint(this.worldCache.getWorld(), x, y, z));
  }

  public Collection<HopperImpl> getHoppers() {
    return hoppers.values();
  }

  public HopperImpl getHopperById(int id) {
    for (HopperImpl hopper : getHoppers()) {
      if (hopper.getHopperId() == id) {
        return hopper;
      }
    }

    return null;
  }
}
