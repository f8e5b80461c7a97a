package me.selsarel.upgradeablehoppers.core.gui.data.state;

import me.selsarel.upgradeablehoppers.core.gui.data.holder.MenuDataHolder;
import me.selsarel.upgradeablehoppers.menu.item.MenuItem;

/**
 * The state of a menu: its configured entries and its items.
 */
public interface MenuState<V extends MenuDataHolder, T extends MenuItem<V>> {
}
