/*
 * Adds one answer button to a dialog menu by passing all its arguments on to
 * ButtonFactory.addButton.
 */
package me.selsarel.upgradeablehoppers.core.util.dialog;

import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import me.selsarel.upgradeablehoppers.core.gui.menu.Menu;
import me.selsarel.upgradeablehoppers.core.menu.element.button.factory.ButtonFactory;

import org.bukkit.Sound;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The answer buttons of a dialog menu.
 */
public final class MenuDialogs {

    private MenuDialogs() {
    }

    /**
     * The answer returns true when the button is to be redrawn.
     */
    public static <M extends Menu<?, ?, ?, ?>> void open(@NotNull M menu, @NotNull String key, @Nullable ItemStack icon, @Nullable String[] keys,
            @Nullable Callable<String[]> values, @Nullable String permission, @Nullable Sound sound, @NotNull BooleanSupplier onClick) {
        // The click event itself is discarded. The button only sees the boolean from onClick, so
        // the answer cannot inspect who clicked or how.
        ButtonFactory.addButton(menu, key, icon, keys, values, permission, sound, event -> onClick.getAsBoolean());
    }
}
