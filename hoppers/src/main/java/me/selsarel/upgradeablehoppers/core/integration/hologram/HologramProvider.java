/*
 * Base for hologram providers. It binds to a plugin by name at construction and tracks its own
 * enabled flag alongside that plugin's state.
 */
package me.selsarel.upgradeablehoppers.core.integration.hologram;

import me.selsarel.upgradeablehoppers.core.PluginCore;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * The hologram plug-in the core shows holograms through. Creating one fails when that plug-in is
 * not enabled.
 */
public abstract class HologramProvider {

   private final Plugin hologramPlugin;
   /**
    * Set only by enable and cleared by close.
    */
   private boolean enabled;

   protected HologramProvider(String pluginName) {
      Plugin plugin = Bukkit.getPluginManager().getPlugin(pluginName);
      if (plugin == null || !plugin.isEnabled()) {
         throw new IllegalStateException(pluginName + " is not enabled.");
      }

      this.hologramPlugin = plugin;
   }

   public void enable() {
      this.enabled = true;
      PluginCore.logInfo("[Integrations] Using " + this.hologramPlugin.getName() + " for holograms.");
   }

   public void close() {
      this.enabled = false;
   }

   public boolean isEnabled() {
      // Turns false once the hologram plugin is disabled, even if close was never called.
      return this.enabled && this.hologramPlugin.isEnabled();
   }
}
