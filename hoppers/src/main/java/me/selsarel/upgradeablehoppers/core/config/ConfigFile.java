/*
 * Wraps one YAML file in two layers: a FileConfiguration whose defaults come from the jar resource
 * plus the addMetrics values, and a map of run-time values that the typed getters consult first.
 * load() rebuilds the file layer and then calls the hook chain loadValues, loadAiBlacklist,
 * loadConfig, loadRoles with the new config already in place; the map layer is left as it is.
 * Helpers such as getDuration and playEffects read this merged view and log bad input under the
 * file's label instead of throwing.
 */
package me.selsarel.upgradeablehoppers.core.config;

import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A YAML file "<name>.yml" in a folder (the data folder by default), with the jar resource of
 * the same name as its defaults. load() reads the file and then runs the subclass hooks, which
 * register their listeners; a listener runs once when it is added. Values set at run time with
 * setValue are kept apart from the file's values and survive a reload.
 */
public abstract class ConfigFile {
   protected final Plugin plugin;
   private final File file;
   private final String resource;
   private final String label;
   /**
    * Concurrent map, so run-time values can be stored and read from other threads; load never
    * touches it.
    */
   private final Map<String, Object> values = new ConcurrentHashMap<>();
   /**
    * Keys left out of the missing-option report; an entry is either a full path or a last path
    * segment.
    */
   private final Set<String> ignoredKeys = new HashSet<>();
   /**
    * An empty configuration until the first load, so getters called earlier find no keys.
    */
   private FileConfiguration config = new YamlConfiguration();
   /**
    * Tells load whether this is its first run; the missing-option report and the first flag passed
    * to loadValues depend on it.
    */
   private boolean loaded;

   public ConfigFile(Plugin plugin, String name) {
      this(plugin, name, name);
   }

   public ConfigFile(Plugin plugin, String name, String label) {
      // The bracketed label is passed on as the last argument; unless a jar resource has exactly
      // that name, it becomes the log prefix and "<name>.yml" the resource. E.g. name "config"
      // gives file config.yml, resource config.yml and prefix "[config]".
      this(plugin, plugin.getDataFolder().getAbsolutePath(), name, "[" + label + "]");
   }

   /**
    * The last argument is the jar resource to use as defaults when the jar has one under that
    * name, and otherwise the prefix of this file's log lines.
    */
   public ConfigFile(Plugin plugin, String folderPath, String name, String resourceOrLogPrefix) {
      this.plugin = plugin;
      this.file = new File(folderPath, name + ".yml");
      if (hasResource(plugin, resourceOrLogPrefix)) {
         this.resource = resourceOrLogPrefix;
         this.label = "[" + name + "]";
      } else {
         this.resource = name + ".yml";
         this.label = resourceOrLogPrefix;
      }
   }

   private static boolean hasResource(Plugin plugin, String resource) {
      // getResource gives null when the jar lacks the entry; the stream is opened only to test for
      // that and is closed at once.
      try (InputStream in = plugin.getResource(resource)) {
         return in != null;
      } catch (IOException e) {
         return false;
      }
   }

   /**
    * Same result as getLoadPriority, which subclasses override; the base returns NORMAL.
    */
   public LoadPriority getType() {
      return getLoadPriority();
   }

   public LoadPriority getLoadPriority() {
      return LoadPriority.NORMAL;
   }

   /**
    * Values put into the builder are used for keys that neither the file nor the jar defaults
    * set.
    */
   public void addMetrics(ImmutableMap.Builder<String, Object> builder) {
      // Forwards to addDefaults, so a subclass may override either one.
      addDefaults(builder);
   }

   public void addDefaults(ImmutableMap.Builder<String, Object> builder) {
   }

   protected void loadValues(boolean first) {
      loadAiBlacklist(first);
   }

   protected void loadAiBlacklist(boolean first) {
   }

   protected void loadConfig(FileConfiguration config) {
      loadRoles(config);
   }

   protected void loadRoles(FileConfiguration config) {
   }

   public void load() {
      // Computed before loaded is set, so only the very first call sees true.
      boolean first = !this.loaded;
      this.loaded = true;

      if (!this.file.exists()) {
         // The jar copy is written only when the file is missing, so an existing file is never
         // overwritten; without a jar resource nothing is written and an empty config is used.
         try (InputStream in = this.plugin.getResource(this.resource)) {
            if (in != null) {
               this.file.getParentFile().mkdirs();
               Files.copy(in, this.file.toPath());
            }
         } catch (IOException e) {
            log(Level.WARNING, "Failed to save the default file: " + e.getMessage());
         }
      }

      FileConfiguration fileConfig = this.file.exists() ? YamlConfiguration.loadConfiguration(this.file) : new YamlConfiguration();
      YamlConfiguration defaults = new YamlConfiguration();
      try (InputStream in = this.plugin.getResource(this.resource)) {
         if (in != null) {
            defaults = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
         }
      } catch (IOException e) {
         log(Level.WARNING, "Failed to read the default file: " + e.getMessage());
      }

      ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
      addMetrics(builder);
      // ImmutableMap.Builder.build throws when a key was added twice; keys that the jar defaults
      // already hold keep the jar value.
      for (Map.Entry<String, Object> entry : builder.build().entrySet()) {
         if (!defaults.contains(entry.getKey())) {
            defaults.set(entry.getKey(), entry.getValue());
         }
      }

      // fileConfig falls back to these defaults for keys the file lacks, so getters return the jar
      // or builder value for a missing option.
      fileConfig.setDefaults(defaults);
      // Assigned before the hooks run, so getters called from them read the new file.
      this.config = fileConfig;

      loadValues(first);
      loadConfig(fileConfig);

      // Options that only the defaults hold are reported after the first load, so the keys the
      // hooks marked as ignored are left out.
      for (String key : first ? defaults.getKeys(true) : Collections.<String>emptySet()) {
         // contains(key, true) ignores the defaults and so tells whether the file itself sets the
         // key; sections are skipped so only leaf options are reported.
         if (!defaults.isConfigurationSection(key) && !fileConfig.contains(key, true) && !isIgnored(key)) {
            log(Level.INFO, "Option missing in " + this.file.getName() + ", using the default: " + key);
         }
      }
   }

   public void loadFile() {
      load();
   }

   public void initialize() {
      load();
   }

   public void reload() {
      load();
   }

   private boolean isIgnored(String key) {
      int dot = key.lastIndexOf('.');
      // Matches the full path or its last segment; e.g. ignoring "enabled" hides both "a.enabled"
      // and "b.c.enabled". Without a dot, dot is -1 and the substring is the whole key.
      return this.ignoredKeys.contains(key) || this.ignoredKeys.contains(key.substring(dot + 1));
   }

   public void ignoreKeys(String... keys) {
      // Affects only the report of the first load, because later loads report nothing.
      Collections.addAll(this.ignoredKeys, keys);
   }

   public FileConfiguration getFileConfig() {
      return this.config;
   }

   public boolean contains(String key) {
      // True for a key set only at run time as well as for one in the file or its defaults.
      return this.values.containsKey(key) || this.config.contains(key);
   }

   public boolean getBoolean(String key) {
      Object value = this.values.get(key);
      // A run-time value is used only when its type fits; e.g. a String stored under the key is
      // passed over and the file value is read.
      return value instanceof Boolean ? (Boolean) value : this.config.getBoolean(key);
   }

   public int getInt(String key) {
      Object value = this.values.get(key);
      // Any stored Number is accepted and narrowed, e.g. 2.9 reads as 2.
      return value instanceof Number ? ((Number) value).intValue() : this.config.getInt(key);
   }

   public double getDouble(String key) {
      Object value = this.values.get(key);
      return value instanceof Number ? ((Number) value).doubleValue() : this.config.getDouble(key);
   }

   @Nullable
   public String getString(String key) {
      Object value = this.values.get(key);
      return value instanceof String ? (String) value : this.config.getString(key);
   }

   public String getStringValue(String key) {
      return getString(key);
   }

   @NotNull
   public String getText(String key) {
      String text = getString(key);
      // Never null: a missing key gives an empty string.
      return text == null ? "" : text;
   }

   /**
    * Null when the key is not set. Always read from the file, so a set stored under the same key
    * with setValue does not hide the list.
    */
   @Nullable
   public List<String> getList(String key) {
      // getStringList alone would give an empty list for a missing key; the contains check, which
      // counts defaults, turns that case into null.
      return this.config.contains(key) ? this.config.getStringList(key) : null;
   }

   @Nullable
   public List<String> getStrings(String key) {
      return getList(key);
   }

   @Nullable
   public List<String> getStringList(String key) {
      return getList(key);
   }

   /**
    * A duration in milliseconds. The option is a number of seconds, or a number followed by s, m,
    * h or d; anything else counts as 0.
    */
   public long getDuration(String key) {
      String text = getString(key);
      if (text == null) {
         return 0L;
      }

      text = text.trim().toLowerCase(Locale.ROOT);
      long unit = 1000L;
      // Only the last character is tested: "1.5m" gives 1.5 × 60000 = 90000, "2d" gives 172800000,
      // and a bare "90" counts as seconds, 90000. The cast to long drops fractions of a
      // millisecond.
      if (text.endsWith("s")) {
         text = text.substring(0, text.length() - 1);
      } else if (text.endsWith("m")) {
         unit = 60_000L;
         text = text.substring(0, text.length() - 1);
      } else if (text.endsWith("h")) {
         unit = 3_600_000L;
         text = text.substring(0, text.length() - 1);
      } else if (text.endsWith("d")) {
         unit = 86_400_000L;
         text = text.substring(0, text.length() - 1);
      }

      try {
         return (long) (Double.parseDouble(text.trim()) * unit);
      } catch (NumberFormatException e) {
         // The raw option is logged and 0 returned, so callers never see the exception.
         log(Level.WARNING, "Invalid duration for option " + key + ": " + getString(key));
         return 0L;
      }
   }

   /**
    * Plays the sound and particles of a section with the keys sound, volume, pitch, particle and
    * amount. Missing keys play nothing; invalid names are logged.
    */
   public void playEffects(Player player, Location location, String sectionKey) {
      // A missing key, or one that is not a section, plays nothing.
      ConfigurationSection section = this.config.getConfigurationSection(sectionKey);
      if (section == null) {
         return;
      }

      String sound = section.getString("sound");
      if (sound != null && !sound.isEmpty()) {
         try {
            // Volume and pitch default to 1.0 when absent; an unknown sound name makes valueOf
            // throw, and that is logged instead.
            player.playSound(location, Sound.valueOf(sound.toUpperCase(Locale.ROOT)), (float) section.getDouble("volume", 1.0D), (float) section.getDouble("pitch", 1.0D));
         } catch (IllegalArgumentException e) {
            log(Level.WARNING, "Invalid sound in " + sectionKey + ": " + sound);
         }
      }

      String particle = section.getString("particle");
      // Spawning particles needs a world, so a location without one skips this part; amount
      // defaults to 1.
      if (particle != null && !particle.isEmpty() && location.getWorld() != null) {
         try {
            location.getWorld().spawnParticle(Particle.valueOf(particle.toUpperCase(Locale.ROOT)), location, section.getInt("amount", 1));
         } catch (IllegalArgumentException e) {
            log(Level.WARNING, "Invalid particle in " + sectionKey + ": " + particle);
         }
      }
   }

   /**
    * Runs the listener now. The hooks that add listeners run on every load, so the listener sees
    * each new value of the option.
    */
   public void addListener(String key, Runnable listener) {
      // The key is unused and no listener is stored, so the listener runs exactly once per call.
      listener.run();
   }

   public void addListener(String key, Consumer<ConfigOption> listener) {
      // The consumer receives the run-time value when one is stored, otherwise the file value
      // including defaults, which may be null.
      listener.accept(new ConfigOption(this.values.containsKey(key) ? this.values.get(key) : this.config.get(key)));
   }

   public void registerLoader(String key, Runnable loader) {
      addListener(key, loader);
   }

   public void setValue(String key, Object value) {
      // Stays until replaced, since load never clears this map, and typed getters prefer it over
      // the file when the type fits.
      this.values.put(key, value);
   }

   public void set(String key, boolean value) {
      setValue(key, value);
   }

   public void setCached(String key, Object value) {
      setValue(key, value);
   }

   /**
    * A collection stored with setValue; empty when nothing was stored under the key.
    */
   @SuppressWarnings("unchecked")
   public <T> Collection<T> getCached(String key) {
      Object value = this.values.get(key);
      // A value under the key that is not a collection also gives an empty list; the cast is
      // unchecked, so the element type is up to the caller.
      return value instanceof Collection ? (Collection<T>) value : Collections.emptyList();
   }

   public NamespacedKey createKey(String key) {
      return new NamespacedKey(this.plugin, key);
   }

   public void log(Level level, String message) {
      // Every line carries the label chosen in the constructor, e.g. "[config] Option missing in
      // config.yml, using the default: ...".
      this.plugin.getLogger().log(level, this.label + " " + message);
   }
}
