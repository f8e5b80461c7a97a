package me.selsarel.upgradeablehoppers.core.integration.gui;

/**
 * Used while floodgate is present, so Bedrock players can get forms.
 */
public class BedrockGuiHandler extends DefaultGuiHandler {
}
