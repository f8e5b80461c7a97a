package me.selsarel.upgradeablehoppers.core.integration.gui;

/**
 * Shows menus as chest inventories.
 */
public class DefaultGuiHandler extends GuiHandler {
}
