/*
 * Holds the hoppers of one world chunk in a concurrent map keyed by footprint, and runs their life
 * cycle. addHopper fills the map and reports its size to the owning WorldData. loadHoppers then
 * loads each hopper's links, drops failures, breaks hoppers pending unclaim and may unload a chunk
 * left empty. pause and resume stop and start every hopper's tasks behind the paused flag, and
 * unloadChunk pauses before handing the chunk to WorldData.updateChunk.
 */
package me.selsarel.upgradeablehoppers.chunk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import me.selsarel.upgradeablehoppers.core.HoppersPlugin;
import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.api.events.hopper.HopperBreakEvent;
import me.selsarel.upgradeablehoppers.api.hopper.Hopper;
import me.selsarel.upgradeablehoppers.api.hopper.HopperStatus;
import me.selsarel.upgradeablehoppers.hopper.coords.ChunkCoords;
import me.selsarel.upgradeablehoppers.hopper.coords.HopperFootprint;

public class ChunkHoppers implements ChunkHolder {
    /**
     * Keyed by footprint, so one hopper is held per key; addHopper treats a second id at the same
     * key as a duplicate.
     */
    public final ConcurrentHashMap<HopperFootprint, HopperImpl> hoppers = new ConcurrentHashMap<>();
    public final WorldData manager;
    public final ChunkCoords chunk;
    /**
     * Set false here and read by isUnloaded; separate from isLoaded, which asks the world about
     * the chunk.
     */
    public boolean unloaded;
    /**
     * Starts paused; resume or loadHoppers clear it.
     */
    public boolean paused = true;
    /**
     * Overwritten from whichever hopper was last added, loaded or removed, so it is not a maximum
     * over the chunk.
     */
    private int lastId;

    public ChunkHoppers(WorldData manager, int x, int z) {
        this.manager = manager;
        this.chunk = new ChunkCoords(x, z);
        this.unloaded = false;
    }

    public int getLastId() {
        return this.lastId;
    }

    public HopperImpl getHopperAt(int x, int y, int z) {
        return this.hoppers.get(new HopperFootprint(this.manager.getWorld(), x, y, z));
    }

    public HopperImpl getHopperById(int hopperId) {
        // Linear scan over the values; returns null when no hopper has the id.
        for (HopperImpl hopper : this.getHoppers()) {
            if (hopper.getHopperId() == hopperId) {
                return hopper;
            }
        }

        return null;
    }

    public Collection<HopperImpl> getHoppers() {
        return this.hoppers.values();
    }

    @Override
    public int getX() {
        return this.chunk.x;
    }

    @Override
    public int getZ() {
        return this.chunk.z;
    }

    public void addHopper(HopperImpl hopper) {
        HopperFootprint coords = hopper.getHopperCoordinate();
        HopperImpl old = this.hoppers.put(coords, hopper);
        // A different id at the same footprint counts as a duplicate: the original goes back in
        // its place and the incoming hopper is deleted from the database. The same id at the same
        // footprint is a normal add.
        if (old != null && old.getHopperId() != hopper.getHopperId()) {
            HoppersPlugin.log("Detected duplicated hopper (coords). Deleting duplicate.");
            // Example: id 7 already sits at the footprint and id 9 arrives; put returned 7, so 7
            // is put back and 9 is deleted from the database, leaving the map size and lastId
            // unchanged.
            this.hoppers.put(coords, old);
            UpgradeableHoppers.getInstance().getDatabase().deleteHopper(hopper, hopper.getOwner(), false);
        } else {
            this.hoppers.put(hopper.getHopperCoordinate(), hopper);
            // Reports the new map size to WorldData, so hopperCounts follows this chunk after each
            // normal add.
            this.manager.hopperCounts.put(this.chunk, this.hoppers.size());
            this.setLastId(hopper);
        }
    }

    @Override
    public boolean isLoaded() {
        return this.manager.world.isChunkLoaded(this.chunk.x, this.chunk.z);
    }

    public boolean isEmpty() {
        return this.hoppers.isEmpty();
    }

    @Override
    public boolean hasHopperAt(int x, int y, int z) {
        return this.hoppers.containsKey(new HopperFootprint(this.manager.getWorld(), x, y, z));
    }

    @Override
    public boolean isUnloaded() {
        return this.unloaded;
    }

    // Loads the links of all hoppers in this chunk and drops the ones that fail to load
    public void loadHoppers(boolean keepIfEmpty) {
        // WorldData.updateChunk is called with both flags false before any links are loaded.
        this.manager.updateChunk(this, false, false);
        // Works on a copy, so removeIf drops hoppers only from this local list and not from the
        // map.
        Collection<HopperImpl> linked = new ArrayList<>(this.hoppers.values());
        linked.removeIf((hopper) -> {
            try {
                if (hopper.loadLinks(this)) {
                    this.setLastId(hopper);
                } else {
                    hopper.deleteLinksAndTasks();
                    return true;
                }
            } catch (Throwable e) {
                // A hopper that throws is logged with its world and coordinates and stays in the
                // list, so it can still be broken below.
                HoppersPlugin.logError("Failed to load hopper link. World: " + hopper.getHopperCoordinate().getWorld().getName() + " H-x: " + hopper.getHopperCoordinate().getX() + " H-y: " + hopper.getHopperCoordinate().getY() + " H-z: " + hopper.getHopperCoordinate().getZ(), e);
            }

            return false;
        });

        for (HopperImpl hopper : linked) {
            // Hoppers pending deletion on unclaim are broken with no player and the REGION_UNCLAIM
            // reason.
            if (hopper.getStatus() == HopperStatus.DELETION_PENDING_UNCLAIM) {
                hopper.breakHopper(null, null, HopperBreakEvent.Reason.REGION_UNCLAIM);
            }
        }

        // Unless the chunk is to be kept, a chunk with no hoppers left is unloaded and saved.
        if (!keepIfEmpty && this.hoppers.isEmpty()) {
            this.unloadChunk(true);
        }

        // Cleared without calling startTasks, so a following resume() does nothing until pause()
        // runs; this also runs after the unload above.
        this.paused = false;
    }

    public void setLastId(HopperImpl hopper) {
        this.lastId = hopper.getLastId();
    }

    public void pause() {
        if (!this.paused) {
            // Each stopTasks error is logged and the loop goes on, so one failing hopper does not
            // leave the others running.
            this.hoppers.values().forEach((hopper) -> {
                try {
                    hopper.stopTasks();
                } catch (Throwable e) {
                    HoppersPlugin.logError("Failed to pause hopper: " + hopper.toString(), e);
                }

            });
            this.paused = true;
        }
    }

    public void resume() {
        if (this.paused) {
            this.hoppers.values().forEach((hopper) -> {
                try {
                    hopper.startTasks();
                } catch (Throwable e) {
                    HoppersPlugin.logError("Failed to resume hopper: " + hopper.toString(), e);
                }

            });
            // After the hoppers, the chunk's processor held by WorldData, if there is one, is
            // resumed too.
            ChunkProcessor proc = (ChunkProcessor) this.manager.processors.get(this.chunk.x, this.chunk.z);
            if (proc != null) {
                proc.resume();
            }

            this.paused = false;
        }
    }

    public CompletableFuture<Void> saveAsync() {
        return this.manager.storage.saveChunk(this);
    }

    public void unloadChunk(boolean save) {
        // Hopper tasks are stopped first, then the chunk goes to WorldData.updateChunk with true
        // and the save flag.
        this.pause();
        this.manager.updateChunk(this, true, save);
    }

    public void removeHopper(HopperImpl hopper) {
        this.hoppers.remove(hopper.position);
        this.setLastId(hopper);
    }

    @Override
    public Hopper getHopper(int x, int y, int z) {
        return this.getHopperAt(x, y, z);
    }
}
