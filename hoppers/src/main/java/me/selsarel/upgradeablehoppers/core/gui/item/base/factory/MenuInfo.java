/*
 * Offers one static helper that puts a display-only entry into a menu; the private constructor
 * keeps the class from being instantiated.
 */
package me.selsarel.upgradeablehoppers.core.gui.item.base.factory;

import me.selsarel.upgradeablehoppers.core.gui.menu.Menu;
import me.selsarel.upgradeablehoppers.core.menu.element.button.factory.ButtonFactory;

import org.jetbrains.annotations.NotNull;

/**
 * An item that only shows information.
 */
public final class MenuInfo {

    private MenuInfo() {
    }

    public static void add(@NotNull Menu<?, ?, ?, ?> menu, @NotNull String key) {
        // Every argument except the menu and the key is passed as null.
        ButtonFactory.addButton(menu, key, null, null, null, null, null, null);
    }
}
