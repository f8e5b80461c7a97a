/*
 * Names the three life-cycle stages of a menu: created, open and closed.
 */
package me.selsarel.upgradeablehoppers.framework.menu.gui;

/**
 * Life cycle of a menu.
 */
public enum MenuState {
    CREATED,
    OPEN,
    CLOSED
}
