/*
 * Checks during construction that the SkinsRestorer plugin is loaded and enabled, throwing
 * otherwise, and logs its version; creating an instance is the whole integration step.
 */
package me.selsarel.upgradeablehoppers.core.integration.skins;

import me.selsarel.upgradeablehoppers.core.PluginCore;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Fails with IllegalStateException when SkinsRestorer is not enabled correctly.
 */
public class SkinsRestorerIntegration {

   public SkinsRestorerIntegration() {
      Plugin plugin = Bukkit.getPluginManager().getPlugin("SkinsRestorer");
      if (plugin == null || !plugin.isEnabled()) {
         throw new IllegalStateException("SkinsRestorer is not enabled.");
      }

      PluginCore.logInfo("[Integrations] Integrated SkinsRestorer " + plugin.getDescription().getVersion() + ".");
   }
}
