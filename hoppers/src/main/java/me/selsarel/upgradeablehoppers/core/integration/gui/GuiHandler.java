package me.selsarel.upgradeablehoppers.core.integration.gui;

/**
 * The GUI backend the menus are shown with: a chest inventory or a Bedrock form.
 */
public abstract class GuiHandler {
}
