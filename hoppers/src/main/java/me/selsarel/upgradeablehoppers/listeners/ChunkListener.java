/*
 * Keeps the cached hopper data in step with chunk loading. A chunk load runs at LOWEST priority
 * and calls resumeOrLoadChunk on the chunk's coordinates. A chunk unload runs at MONITOR priority,
 * skips cancelled unloads, and pauses that chunk's cached hoppers.
 */
package me.selsarel.upgradeablehoppers.listeners;

import me.selsarel.upgradeablehoppers.cache.HopperChunk;
import me.selsarel.upgradeablehoppers.listener.BaseListener;
import me.selsarel.upgradeablehoppers.cache.WorldHopperCache;

import org.bukkit.Chunk;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;

public class ChunkListener extends BaseListener implements Listener {

    @EventHandler(priority = EventPriority.LOWEST)
    public void onChunkLoad(ChunkLoadEvent event) {
        dataManager.resumeOrLoadChunk(event.getWorld(), event.getChunk().getX(), event.getChunk().getZ());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onChunkUnload(ChunkUnloadEvent event) {
        Chunk chunk = event.getChunk();

        WorldHopperCache worldData = dataManager.getWorldData(event.getWorld());

        // A world with no cached data, or a chunk with no cached hoppers, has nothing to pause.
        if (worldData == null) {
            return;
        }

        HopperChunk hoppers = dataManager.getChunkHoppers(event.getWorld(), chunk.getX(), chunk.getZ());

        if (hoppers == null) {
            return;
        }

        hoppers.pause();
    }
}
