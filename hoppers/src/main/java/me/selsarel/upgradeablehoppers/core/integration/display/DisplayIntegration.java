/*
 * Static holder for the display settings section. start sets the section and logs; the integration
 * counts as started while that section is not null.
 */
package me.selsarel.upgradeablehoppers.core.integration.display;

import me.selsarel.upgradeablehoppers.core.PluginCore;

import org.bukkit.configuration.ConfigurationSection;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the display settings once the core has started the display integration.
 */
public final class DisplayIntegration {

   private static @Nullable ConfigurationSection settings;

   private DisplayIntegration() {
   }

   /**
    * A later call replaces the settings of an earlier one.
    */
   public static void start(@Nullable ConfigurationSection displaySettings) {
      settings = displaySettings;
      PluginCore.logDebug("[Integrations] Display integration started.");
   }

   public static @Nullable ConfigurationSection getSettings() {
      return settings;
   }

   public static boolean isStarted() {
      // Because of this check, start(null) leaves the integration reported as not started.
      return settings != null;
   }
}
