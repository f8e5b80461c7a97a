/*
 * Keeps the hopper links of one chunk in a concurrent set and finds a link by block coordinates or
 * by inventory with a linear scan. When a removal empties the set, the set unregisters itself from
 * the owning world cache's chunk sets. Ticking reloads every link, but only while that chunk is
 * loaded in the world.
 */
package me.selsarel.upgradeablehoppers.cache;

import io.netty.util.internal.ConcurrentSet;

import java.util.Collection;

import me.selsarel.upgradeablehoppers.link.hopper.HopperLink;

import org.bukkit.inventory.Inventory;

public class ChunkHopperSet {

  public final int chunkX, chunkZ;
  private final ConcurrentSet<HopperLink> hoppers = new ConcurrentSet<>();
  private final WorldHopperCache owner;

  public ChunkHopperSet(int chunkX, int chunkZ, WorldHopperCache owner) {
    this.owner = owner;
    this.chunkX = chunkX;
    this.chunkZ = chunkZ;
  }

  public Collection<HopperLink> getHoppers() {
    return hoppers;
  }

  public boolean addHopper(HopperLink link) {
    return this.hoppers.add(link);
  }

  public void removeHopper(HopperLink link) {
    // Unregisters only after a removal that actually took a link out, so removing an absent link
    // never drops the set.
    if (this.hoppers.remove(link)) {
      if (this.hoppers.isEmpty()) {
        this.owner.setChunkSet(null, this.chunkX, this.chunkZ);
      }
    }
  }

  public HopperLink getHopperAt(int x, int y, int z) {
    for (HopperLink link : this.hoppers) {
      if (link.position.equals(x, y, z)) {
        return link;
      }
    }

    return null;
  }

  public HopperLink getHopperAt(Inventory inventory) {
    for (HopperLink link : this.hoppers) {
      if (inventory.equals(link.inventory)) {
        return link;
      }
    }

    return null;
  }

  public void tickHoppers() {
    if (!this.owner.world.isChunkLoaded(this.chunkX, this.chunkZ)) {
      return;
    }

    this.hoppers.forEach(link -> link.loadLink(false));
  }
}
