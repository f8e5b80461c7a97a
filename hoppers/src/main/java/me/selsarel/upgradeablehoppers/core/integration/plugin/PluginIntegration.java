/*
 * Base for integrations that check by name that another plugin is enabled, then register their
 * listeners and log.
 */
package me.selsarel.upgradeablehoppers.core.integration.plugin;

import me.selsarel.upgradeablehoppers.core.PluginCore;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Base of the integrations with another plug-in. Creating one fails when that plug-in is not
 * enabled; otherwise its listeners are registered at once.
 */
public abstract class PluginIntegration {

   public PluginIntegration(Plugin plugin, String pluginName) {
      if (!Bukkit.getPluginManager().isPluginEnabled(pluginName)) {
         throw new IllegalStateException(pluginName + " is not enabled.");
      }

      // Called from this constructor before any subclass constructor body runs, so an override
      // cannot rely on fields its subclass sets.
      registerListeners();
      PluginCore.logInfo("[Integrations] Integrated " + pluginName + ".");
   }

   public abstract void registerListeners();
}
