/*
 * Bukkit listener that finds the player's menu through Menu.getOpenMenu and acts only when the
 * event's inventory is that menu's inventory. Menu.open registers it lazily.
 */
package me.selsarel.upgradeablehoppers.core.gui.menu;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

/**
 * Hands clicks in an open menu to the menu, and saves its changes when it is closed.
 */
public class MenuListener implements Listener {

    /**
     * The plugin instance the listener was last registered for; compared by identity, so a
     * re-enabled instance registers a fresh listener.
     */
    @Nullable
    private static Plugin registered;

    /**
     * Registers the listener once per start of the plugin (disabling it unregisters its
     * listeners), when the first menu opens.
     */
    public static synchronized void register() {
        if (registered != UpgradeableHoppers.getInstance()) {
            Bukkit.getPluginManager().registerEvents(new MenuListener(), UpgradeableHoppers.getInstance());
            registered = UpgradeableHoppers.getInstance();
        }
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        Menu<?, ?, ?, ?> menu = Menu.getOpenMenu(event.getWhoClicked().getUniqueId());

        // The top inventory is checked, so clicks in the player's own inventory below an open menu
        // are cancelled too.
        if (menu == null || !event.getView().getTopInventory().equals(menu.getInventory())) return;
        // Menu items are never taken out or moved in.
        event.setCancelled(true);

        // getClickedInventory is null for clicks outside the window; those clicks are cancelled
        // but not passed to the menu.
        if (event.getClickedInventory() != null) {
            menu.onClick(event);
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        Menu<?, ?, ?, ?> menu = Menu.getOpenMenu(event.getPlayer().getUniqueId());

        // Closing any other inventory leaves the menu alone.
        if (menu != null && event.getInventory().equals(menu.getInventory())) {
            menu.onClose();
        }
    }
}
