/*
 * Combines the chest protection hook and a Bukkit Listener in one type, and adds an initialize
 * step.
 */
package me.selsarel.upgradeablehoppers.core.integration.protection.chestprotect;

import org.bukkit.event.Listener;

/**
 * Implemented by a chest protection plug-in and handed to PluginCore.setChestProtectHook, which
 * initializes it and registers it as a listener.
 */
public interface ChestProtectIntegration extends ChestProtectHook, Listener {

   void initialize();
}
