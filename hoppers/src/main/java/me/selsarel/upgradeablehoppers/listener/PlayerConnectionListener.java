/*
 * Loads and unloads player hopper data as players join and leave. On join it also adds the player
 * to the core's dummy player set. When the sync handler is a CacheProvider, it looks up the
 * player's session asynchronously and saves any cached transfer request found for it.
 */
package me.selsarel.upgradeablehoppers.listener;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.network.SyncHandler;
import me.selsarel.upgradeablehoppers.core.sync.CacheProvider;
import me.selsarel.upgradeablehoppers.teleport.TransferRequest;

public class PlayerConnectionListener extends BaseListener implements Listener {

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerQuit(PlayerQuitEvent event) {
        // HIGHEST priority makes the unload run after lower-priority quit handlers.
        dataManager.unloadPlayer(event.getPlayer().getUniqueId());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerJoin(PlayerJoinEvent event) {
        // LOWEST priority loads the player's data before handlers at higher priorities run for
        // this join.
        dataManager.loadPlayer(event.getPlayer());
        PluginCore.getInstance().getDummyPlayers().add(event.getPlayer());

        // A teleport request that arrived before the player did is carried out now.
        SyncHandler syncHandler = PluginCore.getInstance().getSyncHandler();
        if (syncHandler instanceof CacheProvider) {
            dataManager.getPlayerAsync(event.getPlayer().getUniqueId()).thenAccept(session -> {
                // A null session skips the cache lookup entirely, so no request is saved.
                TransferRequest request = session == null ? null : ((CacheProvider) syncHandler).findCachedEntry(session);
                if (request != null) {
                    request.save(session);
                }
            });
        }
    }
}
