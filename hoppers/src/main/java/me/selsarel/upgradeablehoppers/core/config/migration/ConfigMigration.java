/*
 * Merges new options from the bundled config.yml into the data folder's copy while the object is
 * constructed. It reaches the plugin through the core's shared instance, so the core must be set
 * up first. Only leaf keys the file lacks are copied, and existing values are never overwritten.
 * The file is saved once, and only if a key was added.
 */
package me.selsarel.upgradeablehoppers.core.config.migration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import me.selsarel.upgradeablehoppers.core.PluginCore;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Brings the config file up to date when constructed: options of the bundled config.yml that the
 * file lacks are added with their default values, and the file's own values are kept.
 */
public class ConfigMigration {

   public ConfigMigration() {
      Plugin plugin = PluginCore.getInstance().getPlugin();
      File file = new File(plugin.getDataFolder(), "config.yml");
      InputStream in = plugin.getResource("config.yml");
      // With no copy on disk there is nothing to keep, and with no bundled file there is nothing
      // to add, so both cases leave the disk untouched.
      if (!file.exists() || in == null) {
         return;
      }

      YamlConfiguration defaults = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
      YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
      boolean changed = false;
      for (String key : defaults.getKeys(true)) {
         // Section keys are skipped because getKeys(true) also yields their leaves one by one, and
         // setting a whole section would replace leaves the file already has. For example, with a
         // default a.b=1 and a file without a, only a.b is set.
         if (!defaults.isConfigurationSection(key) && !config.contains(key)) {
            config.set(key, defaults.get(key));
            changed = true;
         }
      }

      if (changed) {
         try {
            config.save(file);
            PluginCore.logInfo("Added new options to config.yml.");
         } catch (IOException e) {
            PluginCore.logError("Failed to update config.yml.", e);
         }
      }
   }
}
