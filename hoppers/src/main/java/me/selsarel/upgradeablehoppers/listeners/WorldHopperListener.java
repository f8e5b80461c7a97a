/*
 * Loads hopper data when a world loads, but only if the world has no data yet and is enabled in
 * config. When an enabled world unloads, its data is unloaded; cancelled world unloads are
 * ignored.
 */
package me.selsarel.upgradeablehoppers.listeners;

import me.selsarel.upgradeablehoppers.config.PluginConfig;
import me.selsarel.upgradeablehoppers.chunk.WorldData;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.event.world.WorldUnloadEvent;

public class WorldHopperListener extends BaseListener implements Listener {

    @EventHandler(priority = EventPriority.LOW)
    public void onWorldLoad(WorldLoadEvent event) {
        // A world that already has data is not loaded a second time.
        if (manager.hasWorldData(event.getWorld())) return;
        if (!PluginConfig.getInstance().isWorldEnabled(event.getWorld())) return;

        manager.loadWorld(event.getWorld(), false);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onWorldUnload(WorldUnloadEvent event) {
        WorldData worldData = manager.getWorldData(event.getWorld());
        if (worldData == null) return;

        if (PluginConfig.getInstance().isWorldEnabled(event.getWorld())) {
            worldData.unload();
        }
    }
}
