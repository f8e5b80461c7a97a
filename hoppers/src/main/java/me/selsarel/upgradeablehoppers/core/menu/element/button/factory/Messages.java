/*
 * Looks up a text in the menu settings, fills its placeholders and sends it to one receiver;
 * buttons use it for feedback such as a missing permission.
 */
package me.selsarel.upgradeablehoppers.core.menu.element.button.factory;

import java.util.concurrent.Callable;

import me.selsarel.upgradeablehoppers.core.gui.menu.Menu;
import me.selsarel.upgradeablehoppers.framework.menu.item.base.button.ButtonItem;

import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sends a message of the menu's settings to the player using the menu.
 */
public final class Messages {

    private Messages() {
    }

    public static void send(@NotNull Menu<?, ?, ?, ?> menu, @NotNull String key, @Nullable InventoryClickEvent event) {
        // No placeholders, receiver or fallback.
        send(menu, key, event, null, null, null, null);
    }

    /**
     * Without a receiver the message goes to the menu's player. Without a text for the key the
     * fallback is sent, if any.
     */
    public static void send(@NotNull Menu<?, ?, ?, ?> menu, @NotNull String key, @Nullable InventoryClickEvent event, @Nullable String[] keys,
            @Nullable Callable<String[]> values, @Nullable CommandSender receiver, @Nullable String fallback) {
        String text = menu.getSettings().getMessage(key);
        if (text == null) text = fallback;
        // An empty text, whether from the settings or the fallback, sends nothing.
        if (text == null || text.isEmpty()) return;

        String[] resolved = null;
        try {
            resolved = values == null ? null : values.call();
        } catch (Exception e) {
            // The error is logged and the message is still sent, with a null value array.
            me.selsarel.upgradeablehoppers.core.PluginCore.logError("Failed to parse placeholder array", e);
        }

        // Receiver order: the given receiver, then whoever clicked, then the menu's player.
        CommandSender target = receiver != null ? receiver : event != null ? event.getWhoClicked() : menu.getUser().getPlayer();
        target.sendMessage(ButtonItem.format(text, keys, resolved));
    }
}
