/*
 * Handles shop pre-transaction events. For any non-buy action on a hopper shop item, it scans the
 * player's storage slots and cancels on the first tagged item it finds.
 */
package me.selsarel.upgradeablehoppers.transfer.shop;

import me.selsarel.upgradeablehoppers.hopper.type.HopperItem;

import net.brcdev.shopgui.event.ShopPreTransactionEvent;
import net.brcdev.shopgui.shop.ShopManager;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Cancels shop transactions for hopper items while the player's inventory holds any item that
 * HopperItem.hasHopperTag accepts.
 */
public class ShopHopperGuard implements Listener {

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onShopPreTransaction(ShopPreTransactionEvent event) {
        // Buying is never blocked; only other shop actions reach the inventory check.
        if (event.getShopAction() == ShopManager.ShopAction.BUY) return;
        if (event.getShopItem().getItem().getType() != Material.HOPPER) return;
        // Storage contents exclude armor and off-hand slots, so tagged items there do not cancel
        // the transaction.
        for (ItemStack item : event.getPlayer().getInventory().getStorageContents()) {
            // Empty slots come back as null and are skipped, as are items without meta.
            if (item == null) continue;
            ItemMeta meta = item.getItemMeta();
            if (meta == null) continue;
            if (HopperItem.hasHopperTag(meta)) {
                event.setCancelled(true);
                return;
            }
        }
    }
}
