/*
 * Puts one list entry of a menu into a slot the caller picks, built by ButtonFactory.create with
 * the same permission and sound handling as other buttons.
 */
package me.selsarel.upgradeablehoppers.core.menu.element.button.factory;

import java.util.concurrent.Callable;
import java.util.function.Function;

import me.selsarel.upgradeablehoppers.core.gui.menu.Menu;
import me.selsarel.upgradeablehoppers.framework.menu.config.item.settings.ButtonSettings;

import org.bukkit.Sound;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One entry of a menu's list, at a slot the menu chose from the key's slots.
 */
public final class ObjectButton {

    private ObjectButton() {
    }

    /**
     * Without an icon the item of the key's settings is shown.
     */
    public static void add(@NotNull Menu<?, ?, ?, ?> menu, @NotNull String key, int slot, @Nullable ItemStack icon, @Nullable String[] keys,
            @Nullable Callable<String[]> values, @Nullable String permission, @Nullable Sound sound, @Nullable Function<InventoryClickEvent, Boolean> onClick) {
        ButtonSettings settings = menu.getSettings().getButton(key);

        if (settings != null) {
            // Unlike ButtonFactory.addButton, the settings' slots and visibility are ignored: only
            // a missing key skips the entry.
            menu.setItem(slot, ButtonFactory.create(menu, settings, icon, keys, values, permission, sound, onClick));
        }
    }
}
