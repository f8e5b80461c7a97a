/*
 * Keeps per-world hopper data in step with world loading. A newly loaded world is loaded into the
 * manager only if it is not already tracked and is enabled in the configuration. On unload, an
 * enabled world's hoppers are saved.
 */
package me.selsarel.upgradeablehoppers.listener;

import me.selsarel.upgradeablehoppers.cache.WorldHopperCache;
import me.selsarel.upgradeablehoppers.config.PluginConfig;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.event.world.WorldUnloadEvent;

public class WorldListener extends BaseListener implements Listener {

    @EventHandler(priority = EventPriority.LOW)
    public void onWorldLoad(WorldLoadEvent event) {
        // The hasWorld check keeps a world from being loaded twice.
        if (dataManager.hasWorld(event.getWorld())) {
            return;
        }

        if (!PluginConfig.getInstance().isWorldEnabled(event.getWorld())) {
            return;
        }

        dataManager.loadWorld(event.getWorld(), false);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onWorldUnload(WorldUnloadEvent event) {
        WorldHopperCache hoppers = dataManager.getWorldHoppers(event.getWorld());

        if (hoppers == null) {
            // Worlds without a hopper cache have nothing to save.
            return;
        }

        // MONITOR with ignoreCancelled means this only runs for unloads that go ahead, and only
        // enabled worlds are saved.
        if (PluginConfig.getInstance().isWorldEnabled(event.getWorld())) {
            hoppers.saveHoppers();
        }
    }
}
