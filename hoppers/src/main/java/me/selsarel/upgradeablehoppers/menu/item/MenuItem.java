/*
 * Base for menu entries that carry a data holder, placeholder keys and a supplier for the matching
 * values, with static helpers that merge a menu's own keys and values into an item's. Subclasses
 * decide visibility for a given menu, which may be null. Keys and values are merged in the same
 * order, item entries first and menu entries after, so index i of the keys lines up with index i
 * of the values.
 */
package me.selsarel.upgradeablehoppers.menu.item;

import java.util.concurrent.Callable;

import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.gui.menu.Menu;
import me.selsarel.upgradeablehoppers.core.gui.data.holder.MenuDataHolder;

import org.apache.commons.lang.ArrayUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MenuItem<T extends MenuDataHolder> {
    public final T dataHolder;
    @Nullable
    protected final String[] placeholders;
    protected final Callable<String[]> placeholderSupplier;

    protected MenuItem(
            @NotNull T dataHolder,
            @Nullable String[] placeholders,
            Callable<String[]> placeholderSupplier) {
        this.dataHolder = dataHolder;
        this.placeholders = placeholders;
        this.placeholderSupplier = placeholderSupplier;
    }

    /**
     * The menu argument is nullable, so implementations have to handle the no-menu case.
     */
    public abstract boolean isVisibleTo(@Nullable Menu<?, ?, ?, ?> menu);

    @Nullable
    protected static String[] appendPlaceholders(@Nullable Menu<?, ?, ?, ?> menu, String[] placeholders) {
        @Nullable String[] menuPlaceholders = menu == null ? null : menu.getPlaceholderKeys();
        // With no menu, or a menu without keys, the item's array comes back unchanged; otherwise
        // item keys {a,b} plus menu keys {c} give {a,b,c}.
        return menuPlaceholders == null ? placeholders : (String[]) ArrayUtils.addAll(placeholders, menuPlaceholders);
    }

    @NotNull
    protected static String[] resolvePlaceholders(@Nullable Menu<?, ?, ?, ?> menu, @Nullable Callable<String[]> callable, int fallbackSize) {
        String[] extra = menu == null ? null : menu.getPlaceholderValues();
        try {
            // If both sources are present, the supplier's values come first and the menu's values
            // follow, matching appendPlaceholders; if only one is present, it is used alone. The
            // supplier is called only here, so its failures are caught below.
            return extra == null ? (callable == null ? null : callable.call()) : (callable == null ? extra : (String[]) ArrayUtils.addAll(callable.call(), extra));
        } catch (Exception e) {
            // Any exception thrown by the supplier ends up here; for example, fallbackSize 3 with
            // two menu values gives an array of five nulls.
            PluginCore.logError("Failed to parse placeholder array", e);
            // empty values, sized for the expected placeholders plus the menu's own
            return new String[fallbackSize + (extra == null ? 0 : extra.length)];
        }
    }
}
