/*
 * Holds one language's GUI texts and item templates in a YamlConfiguration, and keeps a static
 * LanguageSet of every loaded language. The static load copies the bundled English file into the
 * data folder when it is missing, then builds the set through loadLanguages with the given
 * supplier; get then picks an instance per player from that set. Each instance's own load reads
 * its file, and a lookup that misses walks the fallback chain before giving up.
 */
package me.selsarel.upgradeablehoppers.core.gui.language;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.file.yaml.section.item.ItemTemplate;
import me.selsarel.upgradeablehoppers.core.language.LanguageBase;
import me.selsarel.upgradeablehoppers.core.player.HopperPlayer;
import me.selsarel.upgradeablehoppers.core.util.TextKit;
import me.selsarel.upgradeablehoppers.framework.menu.config.MessageProvider;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

/**
 * The GUI strings and item templates of one language, read from
 * "<plugin>-gui-<language>_gui.yml" (or "<language>_gui.yml") in the folder. A key the file
 * lacks is taken from the fallback language, or else shown as the key itself.
 */
public class ReloadableLanguage extends LanguageBase implements MessageProvider {
   /**
    * Replaced as a whole by each static load; before the first one it is null, and getLoaded,
    * getDefault and get all return null.
    */
   @Nullable
   private static LanguageSet loaded;

   protected final Plugin plugin;
   private final String folderName;
   private final String language;
   /**
    * The lowest "revision" value a loaded file may carry without the outdated warning.
    */
   private final int revision;
   /**
    * Consulted by getString and getItem when this file lacks a key; null ends the chain.
    */
   @Nullable
   private final ReloadableLanguage fallback;
   /**
    * Starts empty, so lookups made before the first load miss every key and go to the fallback.
    */
   private YamlConfiguration config = new YamlConfiguration();

   /**
    * A file whose "revision" is below the given revision is reported as outdated.
    */
   public ReloadableLanguage(Plugin plugin, String folderName, String language, int revision, @Nullable ReloadableLanguage fallback) {
      super(parseLocale(language));
      this.plugin = plugin;
      this.folderName = folderName;
      this.language = language;
      this.revision = revision;
      this.fallback = fallback;
   }

   public static void load(Plugin plugin, String language, Function<String, ReloadableLanguage> supplier) {
      // Only the English file is copied out, and only when the jar bundles it and the data folder
      // lacks it, so edits to an existing copy are kept.
      String resource = "Language/" + TextKit.toLowerCase(plugin.getName()) + "-gui-en_gui.yml";
      if (!new File(plugin.getDataFolder(), resource).exists() && plugin.getResource(resource) != null) {
         plugin.saveResource(resource, false);
      }

      // The result replaces any earlier set, so languages from a previous load are dropped.
      loaded = loadLanguages(MessageChannel.GUI, plugin, getLanguageFolder(plugin), language, null, supplier::apply);
   }

   @Nullable
   public static LanguageSet getLoaded() {
      return loaded;
   }

   @Nullable
   public static ReloadableLanguage getDefault() {
      return loaded == null ? null : (ReloadableLanguage) loaded.defaultLanguage;
   }

   /**
    * The language of the player's client when it is loaded, the default language otherwise.
    */
   @Nullable
   public static ReloadableLanguage get(HopperPlayer user) {
      // Reads the static field once, so a concurrent load cannot swap the set between the null
      // check and the lookups.
      LanguageSet set = loaded;
      if (set == null) {
         return null;
      }

      Player player = user.getPlayer();
      if (player != null) {
         // Lower-cased to match the keys; a client locale "de_DE" is tried as "de_de" first, then
         // as "de".
         String locale = TextKit.toLowerCase(player.getLocale());
         LanguageBase language = set.languages.get(locale);
         if (language == null) {
            language = set.languages.get(locale.split("_")[0]);
         }

         if (language != null) {
            return (ReloadableLanguage) language;
         }
      }

      // An offline player, or a locale loaded in neither form, gets the default language.
      return (ReloadableLanguage) set.defaultLanguage;
   }

   /**
    * Without a file for this language the bundled English strings are used.
    */
   public void load() {
      String lowerName = TextKit.toLowerCase(this.plugin.getName());
      File folder = new File(this.plugin.getDataFolder(), this.folderName);
      // The plugin-prefixed name wins over the short name when both files exist.
      File file = new File(folder, lowerName + "-gui-" + this.language + "_gui.yml");
      if (!file.exists()) {
         file = new File(folder, this.language + "_gui.yml");
      }

      if (file.exists()) {
         this.config = YamlConfiguration.loadConfiguration(file);
      } else {
         // When neither file exists, the bundled English file is read whatever the language;
         // without a bundled file the config stays empty.
         InputStream in = this.plugin.getResource("Language/" + lowerName + "-gui-en_gui.yml");
         this.config = in == null ? new YamlConfiguration() : YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
      }

      // getInt gives 0 for a missing key, so a file without "revision" is reported whenever the
      // required revision is above 0; when no file was found, the short file name is logged.
      if (this.config.getInt("revision") < this.revision) {
         PluginCore.logWarning("Language file " + file.getName() + " is outdated; missing texts are shown as their keys.");
      }
   }

   public void reload() {
      load();
   }

   @Override
   public String getString(String key) {
      String text = this.config.getString(key);
      if (text != null) {
         return TextKit.colorize(text);
      }

      // Only text found here is colorized here; a fallback colorizes its own text, and a key
      // missing from every language is returned raw.
      return this.fallback != null ? this.fallback.getString(key) : key;
   }

   public ItemTemplate getItem(String key) {
      // Delegates only when this file has no section for the key; at the end of the chain
      // ItemTemplate gets whatever getConfigurationSection returns, which is null for a missing
      // key.
      if (!this.config.isConfigurationSection(key) && this.fallback != null) {
         return this.fallback.getItem(key);
      }

      return new ItemTemplate(this.config.getConfigurationSection(key));
   }
}
