/*
 * Takes over item transfers for upgradeable hoppers. A move into one is cancelled, and the hopper
 * pulls from the source itself. A move out of one is cancelled outright. The destination is
 * checked first, so between two upgradeable hoppers the destination's pull wins.
 */
package me.selsarel.upgradeablehoppers.listeners.inventory;

import me.selsarel.upgradeablehoppers.listener.BaseListener;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;

import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.inventory.Inventory;

public class HopperMoveListener extends BaseListener implements Listener {

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onInventoryMove(InventoryMoveItemEvent event) {
        Location location = event.getDestination().getLocation();
        if (location == null) return;

        Inventory source = event.getSource();
        HopperImpl hopper = dataManager.getHopper(location);

        if (hopper != null) { // destination is upgradeable hopper
            event.setCancelled(true);
            hopper.pullItems(event.getSource());
            return;
        }

        // source is upgradeable hopper
        Location sourceLocation = source.getLocation();
        // A source with no location, or not at a hopper location, keeps the vanilla move.
        if (sourceLocation != null && dataManager.isHopperLocation(sourceLocation)) {
            event.setCancelled(true);
        }
    }
}
