/*
 * Builds clickable ButtonItems from a menu's button settings and puts them into its slots.
 * addButton looks up settings by key and skips missing or invisible ones. place puts a fresh item
 * into every configured slot, and create wraps the click handler with a permission check and a
 * click sound. ObjectButton reuses create for list entries at slots it picks itself.
 */
package me.selsarel.upgradeablehoppers.core.menu.element.button.factory;

import java.util.concurrent.Callable;
import java.util.function.Function;

import me.selsarel.upgradeablehoppers.core.gui.data.holder.MenuDataHolder;
import me.selsarel.upgradeablehoppers.core.gui.menu.Menu;
import me.selsarel.upgradeablehoppers.framework.menu.config.item.settings.ButtonSettings;
import me.selsarel.upgradeablehoppers.framework.menu.item.base.button.ButtonItem;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Places the buttons of a menu at the slots its settings give them. A key without settings adds
 * nothing.
 */
public final class ButtonFactory {

    private ButtonFactory() {
    }

    public static void addButton(@NotNull Menu<?, ?, ?, ?> menu, @NotNull String key, @NotNull Function<InventoryClickEvent, Boolean> onClick) {
        // No icon, placeholders, permission or sound are given.
        addButton(menu, key, null, null, null, null, null, onClick);
    }

    /**
     * The handler returns true when the button is to be redrawn. A button with a permission runs its
     * handler only for players who have it.
     */
    public static void addButton(@NotNull Menu<?, ?, ?, ?> menu, @NotNull String key, @Nullable ItemStack icon, @Nullable String[] keys,
            @Nullable Callable<String[]> values, @Nullable String permission, @Nullable Sound sound, @Nullable Function<InventoryClickEvent, Boolean> onClick) {
        ButtonSettings settings = menu.getSettings().getButton(key);

        if (settings != null && settings.isVisible()) {
            place(menu, settings, icon, keys, values, permission, sound, onClick);
        }
    }

    /**
     * A static item of the menu settings.
     */
    public static void addButton(@NotNull Menu<?, ?, ?, ?> menu, @NotNull MenuDataHolder item, @Nullable ItemStack icon, @Nullable String[] keys,
            @Nullable Callable<String[]> values, @Nullable String permission, @Nullable Sound sound, @Nullable Function<InventoryClickEvent, Boolean> onClick) {
        // Visibility is not checked here, and the holder must be a ButtonSettings or the cast
        // throws.
        place(menu, (ButtonSettings) item, icon, keys, values, permission, sound, onClick);
    }

    private static void place(Menu<?, ?, ?, ?> menu, ButtonSettings settings, @Nullable ItemStack icon, @Nullable String[] keys,
            @Nullable Callable<String[]> values, @Nullable String permission, @Nullable Sound sound, @Nullable Function<InventoryClickEvent, Boolean> onClick) {
        for (int slot : settings.slots) {
            // create runs once per slot, so every slot gets its own ButtonItem.
            menu.setItem(slot, create(menu, settings, icon, keys, values, permission, sound, onClick));
        }
    }

    static ButtonItem create(Menu<?, ?, ?, ?> menu, ButtonSettings settings, @Nullable ItemStack icon, @Nullable String[] keys,
            @Nullable Callable<String[]> values, @Nullable String permission, @Nullable Sound sound, @Nullable Function<InventoryClickEvent, Boolean> onClick) {
        // Without a handler the item gets none, so permission and sound are never checked for it.
        return new ButtonItem(menu, settings, icon, keys, values, onClick == null ? null : event -> {
            Player player = menu.getUser().getPlayer();

            if (permission != null && !player.hasPermission(permission)) {
                // A player lacking the permission gets the menu's failure_permission message with
                // {permission} replaced, and returning false keeps the button from being redrawn.
                Messages.send(menu, "failure_permission", event, new String[]{"{permission}"}, () -> new String[]{permission}, null, null);
                return false;
            }

            if (sound != null) {
                // Played at the player's location with volume and pitch 1, before the handler
                // runs.
                player.playSound(player.getLocation(), sound, 1F, 1F);
            }

            // The handler's result decides the redraw.
            return onClick.apply(event);
        });
    }
}
