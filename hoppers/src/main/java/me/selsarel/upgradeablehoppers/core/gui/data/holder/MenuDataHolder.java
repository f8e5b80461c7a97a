/*
 * Declares the single check a menu uses to decide whether an entry is shown.
 */
package me.selsarel.upgradeablehoppers.core.gui.data.holder;

/**
 * One configured entry of a menu.
 */
public interface MenuDataHolder {

    boolean isVisible();
}
