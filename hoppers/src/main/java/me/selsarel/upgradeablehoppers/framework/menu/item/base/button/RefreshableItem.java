/*
 * Lets a menu attach itself to a button, or detach with null, so the button reads that menu's
 * placeholders when it is drawn.
 */
package me.selsarel.upgradeablehoppers.framework.menu.item.base.button;

import me.selsarel.upgradeablehoppers.core.gui.menu.Menu;

import org.jetbrains.annotations.Nullable;

/**
 * A button that draws itself with the placeholders of the menu it is attached to.
 */
public interface RefreshableItem {

    void setMenu(@Nullable Menu<?, ?, ?, ?> menu);
}
