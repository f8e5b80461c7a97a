/*
 * Holds the one live core of the hopper plugin: the plugin object, config, storage, hopper manager
 * and the swappable handlers for commands, GUIs, permissions, placeholders, holograms and chest
 * protection. The platform adapter, scheduler, logger, debug flag and two task queues are static
 * and shared by every caller. The expected order is: setup (pick the platform, then compare
 * cache.json with the running version), then create or initialize (build the core and queue start
 * tasks), then postInit, then enable (run the queues, register channels and hook integrations).
 * disable undoes this and nulls the platform. The static log methods send everything to one log4j
 * logger, and debug lines appear only once the flag has been read from config.
 */
package me.selsarel.upgradeablehoppers.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOError;
import java.io.IOException;
import java.io.Reader;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.logging.Level;

import me.selsarel.upgradeablehoppers.api.framework.economy.EconomyIntegration;
import me.selsarel.upgradeablehoppers.api.framework.handler.APIHandler;
import me.selsarel.upgradeablehoppers.api.framework.scheduling.Scheduler;
import me.selsarel.upgradeablehoppers.core.cache.Cache;
import me.selsarel.upgradeablehoppers.core.command.core.CommandSetup;
import me.selsarel.upgradeablehoppers.core.player.input.command.CommandHandler;
import me.selsarel.upgradeablehoppers.core.player.input.command.DefaultCommandHandler;
import me.selsarel.upgradeablehoppers.core.player.input.command.bedrock.BedrockCommandHandler;
import me.selsarel.upgradeablehoppers.core.config.ConfigFile;
import me.selsarel.upgradeablehoppers.core.config.migration.ConfigMigration;
import me.selsarel.upgradeablehoppers.core.data.DummyPlayers;
import me.selsarel.upgradeablehoppers.core.data.limits.DataLimits;
import me.selsarel.upgradeablehoppers.core.data.storage.Storage;
import me.selsarel.upgradeablehoppers.core.economy.EconomyFormat;
import me.selsarel.upgradeablehoppers.core.gui.config.GuiPatcher;
import me.selsarel.upgradeablehoppers.core.gui.config.bedrock.BedrockFormConfig;
import me.selsarel.upgradeablehoppers.core.gui.config.chest.ChestGuiConfig;
import me.selsarel.upgradeablehoppers.hopper.HopperMenu;
import me.selsarel.upgradeablehoppers.hopper2.HopperManager;
import me.selsarel.upgradeablehoppers.core.info.Links;
import me.selsarel.upgradeablehoppers.core.integration.ClaimsIntegration;
import me.selsarel.upgradeablehoppers.core.integration.display.DisplayIntegration;
import me.selsarel.upgradeablehoppers.core.integration.extra.ExtraIntegrations;
import me.selsarel.upgradeablehoppers.core.integration.gui.BedrockGuiHandler;
import me.selsarel.upgradeablehoppers.core.integration.gui.DefaultGuiHandler;
import me.selsarel.upgradeablehoppers.core.integration.gui.GuiHandler;
import me.selsarel.upgradeablehoppers.core.integration.hologram.HologramProvider;
import me.selsarel.upgradeablehoppers.core.integration.hologram.provider.CmiHologramProvider;
import me.selsarel.upgradeablehoppers.core.integration.hologram.provider.DecentHologramsProvider;
import me.selsarel.upgradeablehoppers.core.integration.hologram.provider.HolographicDisplaysProvider;
import me.selsarel.upgradeablehoppers.core.integration.permission.LuckPermsHandler;
import me.selsarel.upgradeablehoppers.core.integration.permission.PermissionHandler;
import me.selsarel.upgradeablehoppers.core.integration.protection.chestprotect.ChestProtectHook;
import me.selsarel.upgradeablehoppers.core.integration.protection.chestprotect.ChestProtectIntegration;
import me.selsarel.upgradeablehoppers.core.integration.protection.chestprotect.DefaultChestProtectHook;
import me.selsarel.upgradeablehoppers.core.integration.protection.setup.ProtectionSetup;
import me.selsarel.upgradeablehoppers.core.integration.skins.SkinsRestorerIntegration;
import me.selsarel.upgradeablehoppers.core.listener.settings.ListenerSettings;
import me.selsarel.upgradeablehoppers.core.language.MessageManager;
import me.selsarel.upgradeablehoppers.core.message.placeholder.DefaultPlaceholderParser;
import me.selsarel.upgradeablehoppers.core.message.placeholder.PlaceholderApiParser;
import me.selsarel.upgradeablehoppers.core.message.placeholder.PlaceholderParser;
import me.selsarel.upgradeablehoppers.core.sync.CacheProvider;
import me.selsarel.upgradeablehoppers.core.sync.EmptySyncHandler;
import me.selsarel.upgradeablehoppers.core.network.SyncHandler;
import me.selsarel.upgradeablehoppers.core.platform.FoliaPlatform;
import me.selsarel.upgradeablehoppers.core.platform.MultiPaperPlatform;
import me.selsarel.upgradeablehoppers.core.platform.scheduling.impl.DefaultScheduler;
import me.selsarel.upgradeablehoppers.core.platform.scheduling.impl.FoliaScheduler;
import me.selsarel.upgradeablehoppers.core.registration.Registrations;
import me.selsarel.upgradeablehoppers.config.PluginConfig;
import me.selsarel.upgradeablehoppers.core.setup.StartupInfo;
import me.selsarel.upgradeablehoppers.core.util.ItemGroups;
import me.selsarel.upgradeablehoppers.core.util.ItemTransferUtil;
import me.selsarel.upgradeablehoppers.core.util.LicenseInfo;
import me.selsarel.upgradeablehoppers.core.util.Startup;
import me.selsarel.upgradeablehoppers.core.util.TaskCleanup;
import me.selsarel.upgradeablehoppers.core.util.TextKit;
import me.selsarel.upgradeablehoppers.core.util.UpdateChecker;
import me.selsarel.upgradeablehoppers.core.util.server.ServerInfo;
import me.selsarel.upgradeablehoppers.framework.roles.SettingsProvider;
import me.selsarel.upgradeablehoppers.framework.util.EventCaller;
import me.selsarel.upgradeablehoppers.shared.DataManager;
import me.selsarel.upgradeablehoppers.shared.logging.LogHandler;
import me.selsarel.upgradeablehoppers.impl.platform.PaperAdapter;
import me.selsarel.upgradeablehoppers.impl.platform.ServerType;
import me.selsarel.upgradeablehoppers.impl.platform.SpigotAdapter;
import me.selsarel.upgradeablehoppers.impl.platform.VersionAdapter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The constructor is private, so only initialize and create build a core. Each build replaces the
 * static instance.
 */
public class PluginCore {

   /**
    * Entries are appended until disable clears them. runStartTasks copies the list and never clears
    * it, so every entry runs again on each rerunStartTasks.
    */
   private static final List<Runnable> pendingStartTasks = new ArrayList<>();
   /**
    * These are one-shot tasks queued before enable. runDelayedTasks runs them once and empties the
    * list, and scheduleRun never stores a one-shot task once the core is enabled.
    */
   private static final List<Runnable> delayedTasks = new ArrayList<>();
   /**
    * Assigned partway through the constructor and replaced whenever initialize receives a
    * different plugin object.
    */
   private static PluginCore instance;
   /**
    * Stays false until the queued start task reads "logging.debug" during enable, so logDebug
    * drops every line before that.
    */
   private static boolean debugLogging;
   /**
    * Holds the version read from Data/cache.json. It is empty when the file is missing, has no
    * "version" key, or could not be read, and postInit treats empty as a fresh install.
    */
   private static String cachedVersion = "";
   /**
    * Set by selectPlatform and nulled by disable. getServerType, getPlatformName and the API
    * message callback dereference it without a null check.
    */
   private static VersionAdapter platform;
   /**
    * Turns true only as the last step of enable. While it is false, scheduleRun queues tasks
    * instead of running them.
    */
   private static boolean enabled = false;
   /**
    * Starts named after this class, and the constructor switches it to the plugin logger's name.
    */
   private static Logger logger = LogManager.getLogger(PluginCore.class);
   private static Scheduler scheduler;
   private final Cache cache;
   private final JavaPlugin plugin;
   private final DummyPlayers dummyPlayers;
   private final @NotNull String serverId;
   private final ServerInfo serverInfo;
   private final ConfigFile config;
   private final String serverName;
   private final PluginConfig settings;
   private final ListenerSettings configData;
   public Storage storage;
   public HopperManager hopperManager;
   private CommandHandler commandHandler;
   private GuiHandler guiHandler;
   private SyncHandler syncHandler;
   private String pluginVersion;
   private PermissionHandler permissionHandler;
   private EconomyIntegration economy;
   private @Nullable HologramProvider hologramProvider;
   private StartupInfo startupInfo;
   /**
    * Starts as the default parser. hookPlaceholderApi may swap it once, and resetPlaceholderParser
    * restores the default.
    */
   private @NotNull PlaceholderParser placeholderParser;
   private boolean ready;
   private @NotNull ChestProtectHook chestProtectHook;
   private final TextFormatter textFormatter = new TextFormatter();
   private final EntityHandler entityHandler = new EntityHandler();
   private @Nullable SettingsProvider settingsProvider;

   public static boolean isDebugEnabled() {
      return debugLogging;
   }

   public void setSyncHandler(SyncHandler syncHandler) {
      this.syncHandler = syncHandler;
   }

   public ListenerSettings getConfigData() {
      return this.configData;
   }

   public SyncHandler getSyncHandler() {
      return this.syncHandler;
   }

   public static Scheduler getScheduler() {
      return scheduler;
   }

   /**
    * Fills in the default handlers, makes sure a DataManager exists for this plugin's Data folder,
    * publishes the instance, stores the arguments, and sets the category limit. It then queues two
    * repeating start tasks (the debug flag read and the GUI patching) and registers the two dummy
    * entries. Finally it starts the update checker, command setup and API handler. None of the
    * queued work runs here, because enabled is false until enable finishes.
    */
   private PluginCore(JavaPlugin plugin, @NotNull String serverId, String serverName, Storage storage, ConfigFile config, HopperManager hopperManager, ServerInfo info, PluginConfig settings, int maxCategories, ListenerSettings configData) {
      this.commandHandler = new DefaultCommandHandler();
      this.guiHandler = new DefaultGuiHandler();
      this.permissionHandler = new PermissionHandler();
      this.placeholderParser = new DefaultPlaceholderParser();
      this.ready = true;
      this.chestProtectHook = new DefaultChestProtectHook();
      this.configData = configData;
      this.serverId = serverId;
      // A DataManager is created only when none exists for this plugin's data folder yet. Its log
      // callbacks route through the static logging methods below.
      if (DataManager.getInstance() == null || !DataManager.getInstance().isFor(plugin.getDataFolder().getAbsolutePath() + File.separator + "Data")) {
         new DataManager(plugin.getName(), plugin.getDataFolder().getAbsolutePath() + File.separator + "Data", new LogHandler() {
            @Override
            public void logWarning(@NotNull String message) {
               PluginCore.logWarning(message);
            }

            @Override
            public void logInfo(@NotNull String message) {
               PluginCore.logInfo(message);
            }

            @Override
            public void logDebug(@NotNull String message) {
               PluginCore.logDebug(message);
            }

            @Override
            public void logError(@NotNull String message, @NotNull Throwable e) {
               PluginCore.logError(message, e);
            }
         });
      }

      // The sync handler starts as an empty handler built from settings read out of the config.
      // setSyncHandler can replace it later.
      this.syncHandler = new EmptySyncHandler(CacheProvider.loadRedisSettings(config));
      // The instance is published before plugin, settings, storage and the other fields below are
      // assigned, so getInstance returns a core whose getters still give null until this
      // constructor returns.
      instance = this;
      this.plugin = plugin;
      this.settings = settings;
      this.config = config;
      this.hopperManager = hopperManager;
      this.serverInfo = info;
      this.pluginVersion = plugin.getDescription().getVersion();
      this.serverName = serverName;
      this.storage = storage;
      this.cache = new Cache();
      // This limit is static, so it also applies to any later core.
      DataLimits.setMaxCategories(maxCategories);
      logger = LogManager.getLogger(plugin.getLogger().getName());
      // Queued with once=false, so the flag is read at enable and read again on every
      // rerunStartTasks.
      runWhenReady(() -> {
         debugLogging = config.getBoolean("logging.debug");
      });
      this.dummyPlayers = new DummyPlayers();
      // The first registration becomes the default player. hopperManager must be non-null here,
      // because both entries are created through it.
      this.dummyPlayers.defaultPlayer = this.dummyPlayers.register(hopperManager.createEntry(HopperManager.STEVE_ID, "Steve", null, true));
      this.dummyPlayers.register(hopperManager.createEntry(HopperManager.SERVER_ID, "Server", null, true));
      // Every error, including Errors, is caught and logged, so a broken GUI file does not stop
      // the other start tasks.
      runWhenReady(() -> {
         try {
            ChestGuiConfig.getAll().forEach(GuiPatcher::apply);
            BedrockFormConfig.getAll().forEach(GuiPatcher::apply);
         } catch (Throwable e) {
            logError("Failed to apply patches to gui files.", e);
         }

      });
      UpdateChecker.init();
      CommandSetup.initialize(plugin);
      // The callback reads the static platform when a message arrives, not now, so it fails with a
      // null platform after disable.
      new APIHandler(serverId, (message) -> platform.handle(message));
   }

   public static String getCachedVersion() {
      return cachedVersion;
   }

   /**
    * Turns off the shaded connection-pool loggers by name. Any failure is silently ignored.
    */
   public static void disableDatabaseLogging() {
      try {
         java.util.logging.Logger.getLogger("me.selsarel.upgradeablehoppers.hikari.pool.PoolBase").setLevel(Level.OFF);
         java.util.logging.Logger.getLogger("me.selsarel.upgradeablehoppers.hikari.pool.HikariPool").setLevel(Level.OFF);
         java.util.logging.Logger.getLogger("me.selsarel.upgradeablehoppers.hikari.HikariDataSource").setLevel(Level.OFF);
         java.util.logging.Logger.getLogger("me.selsarel.upgradeablehoppers.hikari.HikariConfig").setLevel(Level.OFF);
         java.util.logging.Logger.getLogger("me.selsarel.upgradeablehoppers.hikari.util.DriverDataSource").setLevel(Level.OFF);
      } catch (Throwable e) {
      }

   }

   /**
    * On a multi-server platform every server reports the same value, "multipaper". Otherwise the
    * result is serverId, for example "server-1" when the config has no server-name key.
    */
   public final @NotNull String getServerType() {
      return platform.getType() == ServerType.MULTIPAPER ? "multipaper" : this.serverId;
   }

   /**
    * Only the first call for a plugin instance builds the core; later calls do nothing. serverId
    * comes from "database.redis.server-name", or "server-1" when that key is absent.
    */
   public static void initialize(JavaPlugin plugin, String serverName, Storage storage, ConfigFile config, HopperManager hopperManager, ServerInfo info, PluginConfig settings, int maxCategories, ListenerSettings configData) {
      // Builds a new core only when none exists or the stored one belongs to another plugin
      // object. A repeat call with the same plugin keeps the old core and ignores every new
      // argument.
      if (instance == null || instance.plugin != plugin) {
         new PluginCore(plugin, config.contains("database.redis.server-name") ? config.getString("database.redis.server-name") : "server-1", serverName, storage, config, hopperManager, info, settings, maxCategories, configData);
      }

   }

   public static PluginCore getInstance() {
      return instance;
   }

   public static PluginCore getCore() {
      return getInstance();
   }

   /**
    * Builds the core for the plugin: the plugin config serves as config file and settings, and the
    * storage and server facts are made for the data manager.
    */
   public static void create(JavaPlugin plugin, String serverName, PluginConfig config, HopperManager hopperManager, int maxCategories) {
      // Uses the same key and default as initialize, so the ServerInfo name and serverId always
      // agree.
      ServerInfo info = new ServerInfo(config.contains("database.redis.server-name") ? config.getString("database.redis.server-name") : "server-1");
      // The one PluginConfig serves both as ConfigFile and as settings. configData is passed as
      // null, so getConfigData returns null for a core made this way.
      initialize(plugin, serverName, new Storage(info, hopperManager), config, hopperManager, info, config, maxCategories, null);
   }

   private static void noop() {
   }

   /**
    * Creates changelog.txt in the data folder when it is missing, then appends each line with a
    * line break before it. For example, "a", "b" appends "\na\nb". If the file cannot be created,
    * the stack trace is printed and nothing is written.
    */
   public static void appendChangelog(Plugin plugin, String... lines) {
      File file = new File(plugin.getDataFolder().getAbsolutePath(), "changelog.txt");
      if (!file.exists()) {
         try {
            file.createNewFile();
         } catch (IOException e) {
            e.printStackTrace();
            return;
         }
      }

      try (BufferedWriter writer = new BufferedWriter(new FileWriter(file, true))) {
         for (String line : lines) {
            writer.newLine();
            writer.write(line);
         }
      } catch (Throwable e) {
         plugin.getLogger().warning("Failed to append line(s) to changelog.txt.");
         e.printStackTrace();
      }

   }

   /**
    * Compares the version stored in Data/cache.json with the running plugin version. When they
    * match, it returns without writing anything. Otherwise it stores the running version and
    * overwrites changelog.txt from the plugin jar. For example, stored "1.2" and running "1.3"
    * leaves cachedVersion at "1.2", writes "1.3" to the file, and refreshes the changelog. JSON
    * that is not an object counts as an empty object.
    */
   private static void loadCache(Plugin plugin) {
      // Reset first so a repeated setup never keeps the previous value. A read failure returns
      // early with cachedVersion still empty.
      cachedVersion = "";
      JsonObject json = null;
      File file = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "Data", "cache.json");
      if (file.exists()) {
         try (Reader reader = new FileReader(file)) {
            JsonElement element = JsonParser.parseReader(reader);
            if (element.isJsonObject()) {
               json = element.getAsJsonObject();
            } else {
               json = new JsonObject();
            }
         } catch (Throwable e) {
            plugin.getLogger().warning("Failed to read cache.json.");
            e.printStackTrace();
            return;
         }

         // With no "version" key, cachedVersion stays empty and the method falls through to the
         // write.
         if (json.has("version")) {
            cachedVersion = json.get("version").getAsString();
            // Same version: the file and changelog are left untouched.
            if (plugin.getDescription().getVersion().equals(cachedVersion)) {
               return;
            }
         }
      } else {
         json = new JsonObject();
      }

      json.addProperty("version", plugin.getDescription().getVersion());

      // When cache.json was missing, the Data folder may not exist yet, and the writer below would
      // fail without it.
      try {
         File dataFolder = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "Data");
         if (!dataFolder.exists()) {
            dataFolder.mkdirs();
         }
      } catch (Throwable e) {
         plugin.getLogger().warning("Failed to create data folder.");
         e.printStackTrace();
      }

      try (FileWriter writer = new FileWriter(file)) {
         writer.write(json.toString());
         writer.flush();
      } catch (Throwable e) {
         plugin.getLogger().warning("Failed to save cache.json.");
         e.printStackTrace();
      }

      try {
         // With replace set to true, the bundled changelog always overwrites the local copy after
         // a version change.
         plugin.saveResource("changelog.txt", true);
      } catch (Throwable e) {
         plugin.getLogger().warning("Failed to save changelog.txt");
         e.printStackTrace();
      }

   }

   /**
    * Pairs each detected server type with an adapter and a scheduler. Only the region-based server
    * type gets its own scheduler, and any type not listed falls back to the Spigot adapter with
    * the default scheduler.
    */
   public static void selectPlatform(Plugin plugin) {
      ServerType platformType = ServerType.detect();
      switch(platformType) {
      case FOLIA:
         platform = new FoliaPlatform();
         scheduler = new FoliaScheduler(plugin);
         break;
      case PAPER:
         platform = new PaperAdapter();
         scheduler = new DefaultScheduler(plugin);
         break;
      case MULTIPAPER:
         platform = new MultiPaperPlatform();
         scheduler = new DefaultScheduler(plugin);
         break;
      default:
         platform = new SpigotAdapter();
         scheduler = new DefaultScheduler(plugin);
      }

   }

   /**
    * Keeps an already chosen platform, unlike initPlatform, which always re-detects. Call this
    * before postInit, which reads the cachedVersion that loadCache sets.
    */
   public static void setup(Plugin plugin) {
      if (platform == null) {
         selectPlatform(plugin);
      }

      MessageManager.setup(plugin);
      loadCache(plugin);
   }

   // Tasks added with once=false are kept and run again by rerunStartTasks.
   public static void scheduleRun(Runnable runnable, boolean once) {
      if (enabled) {
         runSafely(runnable);
         if (once) {
            return;
         }
      }

      if (once) {
         delayedTasks.add(runnable);
      } else {
         pendingStartTasks.add(runnable);
      }

   }

   /**
    * Shorthand for a repeating start task: it runs at enable and on every rerunStartTasks.
    */
   public static void runWhenReady(Runnable runnable) {
      scheduleRun(runnable, false);
   }

   /**
    * Catches every Throwable, Errors included, and only prints it. One failing task therefore
    * never stops the loop that runs the rest.
    */
   private static void runSafely(Runnable runnable) {
      try {
         runnable.run();
      } catch (Throwable e) {
         e.printStackTrace();
      }

   }

   /**
    * Visible only with debug on. For example, tag "Sync" and text "ok" log "[Sync] ok".
    */
   public static void logTagged(String tag, String text) {
      logDebug("[" + tag + "] " + text);
   }

   /**
    * Debug lines go out at info level, but only while the config flag is on.
    */
   public static void logDebug(String text) {
      if (debugLogging) {
         logger.info(text);
      }

   }

   public static void logError(String text, @Nullable Throwable error) {
      logger.error(text, error);
   }

   /**
    * This single-argument log is debug-only, not info. Use info or logInfo for lines that must
    * always appear.
    */
   public static void log(String text) {
      logDebug(text);
   }

   public static void log(String text, Throwable error) {
      logError(text, error);
   }

   public static void error(String text, Throwable error) {
      logError(text, error);
   }

   public static void debug(String text) {
      logDebug(text);
   }

   public static void info(String text) {
      logInfo(text);
   }

   /**
    * Prints a divider before a block of log lines.
    */
   public static void logSeparator() {
      logInfo("----------------------------------------");
   }

   public static Logger getLogger() {
      return logger;
   }

   public static void logInfo(String text) {
      logger.info(text);
   }

   public static void logWarning(String text) {
      logger.warn(text);
   }

   /**
    * Drops the hopper manager and storage and clears both GUI configs, but leaves messages loaded
    * (clearState also unloads them). Afterwards getHopperManager and getStorage return null.
    */
   public void unloadState() {
      this.hopperManager = null;
      ChestGuiConfig.clear();
      BedrockFormConfig.clear();
      this.storage = null;
   }

   public CommandHandler getCommandHandler() {
      return this.commandHandler;
   }

   public ConfigFile getConfig() {
      return this.config;
   }

   public ConfigFile getConfiguration() {
      return getConfig();
   }

   public HopperManager getHopperManager() {
      return this.hopperManager;
   }

   public EconomyIntegration getEconomy() {
      return this.economy;
   }

   public void setEconomy(@Nullable EconomyIntegration economy) {
      this.economy = economy;
      EconomyFormat.init(economy);
   }

   public Cache getCache() {
      return this.cache;
   }

   public @Nullable HologramProvider getHologramProvider() {
      return this.hologramProvider;
   }

   public String getPluginVersion() {
      return this.pluginVersion;
   }

   public String getServerName() {
      return this.serverName;
   }

   /**
    * For example, server name "lobby" and key "hoppers" give "lobby.hoppers".
    */
   public String getPrefixedKey(String key) {
      return this.serverName + "." + key;
   }

   public PermissionHandler getPermissionHandler() {
      return this.permissionHandler;
   }

   public void setPermissionHandler(PermissionHandler permissionHandler) {
      this.permissionHandler = permissionHandler;
   }

   public @NotNull PlaceholderParser getPlaceholderParser() {
      return this.placeholderParser;
   }

   /**
    * Cleans player-given names: colour codes, in either form, are removed.
    */
   public Function<String, String> getTextFilter() {
      // Ampersand codes are first turned into section-sign codes so a single strip removes both
      // kinds. Then the surrounding spaces are trimmed. For example, "&aBob " becomes "Bob".
      return text -> ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', text)).trim();
   }

   public TextFormatter getTextFormatter() {
      return this.textFormatter;
   }

   /**
    * Returns the same formatter object as getTextFormatter.
    */
   public TextFormatter getTextKit() {
      return this.textFormatter;
   }

   public EntityHandler getEntityHandler() {
      return this.entityHandler;
   }

   public @Nullable SettingsProvider getSettingsProvider() {
      return this.settingsProvider;
   }

   public void setSettingsProvider(@Nullable SettingsProvider settingsProvider) {
      this.settingsProvider = settingsProvider;
   }

   public DummyPlayers getDummyPlayers() {
      return this.dummyPlayers;
   }

   public JavaPlugin getPlugin() {
      return this.plugin;
   }

   public PluginConfig getSettings() {
      return this.settings;
   }

   public static VersionAdapter getPlatform() {
      return platform;
   }

   /**
    * Throws after disable until a platform is selected again.
    */
   public String getPlatformName() {
      return platform.getName();
   }

   public StartupInfo getStartupInfo() {
      return this.startupInfo;
   }

   public Storage getStorage() {
      return this.storage;
   }

   public ServerInfo getServerInfo() {
      return this.serverInfo;
   }

   /**
    * Swaps in the external parser only while the default one is active, so repeated calls change
    * nothing. If construction fails, the default parser stays in place.
    */
   public void hookPlaceholderApi() {
      if (this.placeholderParser instanceof DefaultPlaceholderParser && Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
         try {
            this.placeholderParser = new PlaceholderApiParser();
            logInfo("[Integrations] Successfully integrated PlaceholderAPI for parsing placeholders from 3rd party plugins in chat messages and GUI menus");
         } catch (Throwable e) {
            logError("Failed to init 3rd party placeholder parser.", e);
         }

      }
   }

   public GuiHandler getGuiHandler() {
      return this.guiHandler;
   }

   /**
    * Reports every throwable except I/O ones, but still reports an unknown host even though it is
    * an IOException. For example, FileNotFoundException is not reported, while
    * NullPointerException and UnknownHostException are.
    */
   public void handleError(Throwable throwable) {
      if (!(throwable instanceof IOException) && !(throwable instanceof IOError) || throwable instanceof UnknownHostException) {
         ItemTransferUtil.report();
      }

   }

   /**
    * May run only once per enable/disable cycle. Queued one-shot tasks run before the repeating
    * start tasks. enabled is set only at the very end, so a task that queues a one-shot task
    * during runDelayedTasks still has it run in that same pass. A repeating task queued during
    * runStartTasks waits for a rerun, because that loop iterates over a copy.
    */
   public void enable(boolean reload, Function<String, BedrockFormConfig> guiItemProvider) {
      if (enabled) {
         throw new IllegalStateException("Already enabled");
      } else {
         this.dummyPlayers.initialize();
         Server server = this.plugin.getServer();
         server.getMessenger().registerOutgoingPluginChannel(this.plugin, "BungeeCord");
         server.getMessenger().registerIncomingPluginChannel(this.plugin, "BungeeCord", new PluginMessageListener() {
            public void onPluginMessageReceived(@NotNull String channel, @NotNull Player player, @NotNull byte[] message) {
            }
         });
         // Relies on the DataManager that the constructor made sure exists.
         DataManager.getInstance().initialize();
         // The startup banner is written line by line to the plugin's own logger, not the core
         // logger.
         String[] lines = new String[]{"Version: " + this.plugin.getDescription().getVersion() + " Previous: " + this.settings.getPreviousVersion(), "Server: " + this.serverInfo.getName() + " running " + getPlatform().getDisplayName(), "Licensed to: " + LicenseInfo.owner, "Experiencing issues or having questions? Join our Discord!", "Discord: " + Links.discordUrl, "Wiki: " + Links.getWikiUrl(this.plugin), " "};

         for (String line : lines) {
            this.plugin.getLogger().info(line);
         }

         runDelayedTasks();
         runStartTasks();
         // The player and world listeners are registered by the plugin once its database has
         // connected.
         PluginManager manager = Bukkit.getPluginManager();
         // Adapters that also listen to events are registered here. The others need no listener.
         if (platform instanceof Listener) {
            manager.registerEvents((Listener)platform, this.plugin);
         }

         // This first pass may pick a hologram provider but never starts the display integration,
         // which only the delayed pass does.
         this.setupHolograms(false);
         // The integration hooks below run about 50 ms later on the scheduler, after enable has
         // already returned.
         getScheduler().runTaskLater(() -> {
            // The provider search is skipped if the first pass found one. ExtraIntegrations.load
            // runs in both passes.
            this.setupHolograms(true);
            // The placeholder hook is tried only when at least one of the message, chest GUI or
            // Bedrock form configs has loaded.
            if (MessageManager.getLoaded() != null || ChestGuiConfig.getLoaded() != null | BedrockFormConfig.getLoaded() != null) {
               this.hookPlaceholderApi();
            }

            // If the permissions integration fails to construct, the default PermissionHandler
            // stays.
            if (Bukkit.getPluginManager().isPluginEnabled("LuckPerms")) {
               try {
                  this.setPermissionHandler(new LuckPermsHandler());
               } catch (Throwable e) {
                  logWarning("Could'nt integrate LuckPerms permission handler. Falling back to default.");
               }
            }

            // When the plugin checked by name here is enabled, Bedrock command and GUI handlers
            // replace the defaults. The forms config loads in the configured language, and the
            // info line is logged even when loading it failed.
            if (manager.isPluginEnabled("floodgate")) {
               this.commandHandler = new BedrockCommandHandler();
               this.guiHandler = new BedrockGuiHandler();
               if (BedrockFormConfig.shouldLoad(this.plugin)) {
                  try {
                     BedrockFormConfig.load(this.plugin, this.config.getString("general.language"), guiItemProvider);
                  } catch (Exception e) {
                     logError("Failed to init Bedrock forms config.", e);
                  }
               }

               logInfo("[Integrations] Integrated Bedrock GUI forms for Bedrock players.");
            }

            // An IllegalStateException is logged as a warning; any other failure is logged as an
            // error. Neither stops enable.
            if (manager.isPluginEnabled("SkinsRestorer")) {
               try {
                  new SkinsRestorerIntegration();
               } catch (IllegalStateException e) {
                  logWarning("Couldn't init SkinsRestorer integration, because SkinsRestorer isn't enabled correctly or shaded by into another plugin.");
               } catch (Throwable e) {
                  logError("Failed to init SkinsRestorer integration.", e);
               }
            }

         }, 50L, TimeUnit.MILLISECONDS);
         ClaimsIntegration claimsManager = ClaimsIntegration.getInstance();
         if (claimsManager != null) {
            claimsManager.enable();
         }

         // Protection setup runs only when enable is called with reload set.
         if (reload) {
            new ProtectionSetup().run();
         }

         // After 5 seconds, whatever string the check completes with replaces pluginVersion, so
         // getPluginVersion can differ from the jar's version afterwards.
         getScheduler().runTaskLater(() -> UpdateChecker.check(true, this.settings.getUpdateSource(), this.plugin.getDescription().getVersion())
                 .thenAccept((version) -> this.pluginVersion = version), 5L, TimeUnit.SECONDS);
         Startup.finish();
         enabled = true;
      }
   }

   /**
    * The last load step: config migration, and the first-install preparation when no earlier
    * version was recorded.
    */
   public void postInit() {
      // A fresh install is assumed exactly when cachedVersion is empty. That includes the case
      // where cache.json existed but could not be read.
      setStartupInfo(new StartupInfo(cachedVersion.isEmpty()));
   }

   /**
    * Always re-detects and replaces both the platform and the scheduler.
    */
   public static void initPlatform(Plugin plugin) {
      selectPlatform(plugin);
   }

   /**
    * Reloads the data manager first, then item groups and registrations, then the claims
    * integration if one exists.
    */
   public void refreshCaches() {
      DataManager.getInstance().onLoad();
      ItemGroups.reload();
      Registrations.reload();
      ClaimsIntegration claimManager = ClaimsIntegration.getInstance();
      if (claimManager != null) {
         claimManager.reload();
      }

   }

   /**
    * Runs every stored repeating task again, including the debug flag read and the GUI patching
    * queued by the constructor.
    */
   public void rerunStartTasks() {
      this.runStartTasks();
   }

   public void resetPlaceholderParser() {
      this.placeholderParser = new DefaultPlaceholderParser();
   }

   /**
    * Like unloadState, but also unloads the messages.
    */
   public void clearState() {
      this.hopperManager = null;
      ChestGuiConfig.clear();
      BedrockFormConfig.clear();
      MessageManager.unload();
      this.storage = null;
   }

   public ChestProtectHook getChestProtectHook() {
      return this.chestProtectHook;
   }

   /**
    * Runs a config migration on every call. On a fresh install it also prepares the hopper
    * manager, which must still be set.
    */
   public void setStartupInfo(StartupInfo info) {
      this.startupInfo = info;
      new ConfigMigration();
      if (info.isFreshInstall()) {
         this.hopperManager.prepare();
      }

   }

   /**
    * Shuts down in order: data manager, storage (errors only printed), hologram provider, any open
    * menus of loaded hoppers, task cleanup, and messaging channels. It then empties the repeating
    * queue and resets the platform and the enabled flag, so the next setup re-detects the
    * platform. delayedTasks is already empty after enable.
    */
   public void disable() {
      DataManager.getInstance().onDisable();

      try {
         this.storage.close();
      } catch (Throwable e) {
         e.printStackTrace();
      }

      if (this.hologramProvider != null) {
         try {
            this.hologramProvider.close();
         } catch (Throwable e) {
            logError("Failed to close hologram manager.", e);
         }
      }

      this.hopperManager.getHoppers().forEach((hopper) -> {
         if (hopper.isLoaded()) {
            HopperMenu menu = hopper.getMenu();
            if (menu != null) {
               menu.close();
            }

         }
      });

      try {
         TaskCleanup.run();
      } catch (Throwable e) {
      }

      Server server = this.plugin.getServer();
      server.getMessenger().unregisterOutgoingPluginChannel(this.plugin);
      server.getMessenger().unregisterIncomingPluginChannel(this.plugin);
      pendingStartTasks.clear();
      platform = null;
      enabled = false;
   }

   /**
    * Installs only the first chest-protection integration. Once one is set, later calls do
    * nothing. The field is assigned before initialize runs, so it still holds the new hook if
    * initialize or event registration throws.
    */
   public void setChestProtectHook(@NotNull ChestProtectIntegration chestProtect) {
      if (!(this.chestProtectHook instanceof ChestProtectIntegration)) {
         try {
            this.chestProtectHook = chestProtect;
            chestProtect.initialize();
            Bukkit.getPluginManager().registerEvents(chestProtect, this.plugin);
            logInfo("[Integration] ChestProtect functionality added.");
         } catch (Throwable e) {
            logError("Failed to hook into ChestProtect", e);
         }
      }

   }

   /**
    * Chooses the first enabled hologram plugin among three, checked in a fixed order, and only
    * when holograms are on in settings and no provider is set yet. enable is called only when a
    * provider was found. The display integration starts only on the sync pass.
    */
   private void setupHolograms(boolean sync) {
      PluginManager manager = Bukkit.getPluginManager();
      if (this.settings.isHologramsEnabled() && this.hologramProvider == null) {
         try {
            boolean active = true;
            if (manager.isPluginEnabled("CMI")) {
               this.hologramProvider = new CmiHologramProvider();
            } else if (manager.isPluginEnabled("HolographicDisplays")) {
               this.hologramProvider = new HolographicDisplaysProvider();
            } else if (manager.isPluginEnabled("DecentHolograms")) {
               this.hologramProvider = new DecentHologramsProvider();
            } else {
               active = false;
            }

            if (active) {
               this.hologramProvider.enable();
            }
         } catch (Throwable e) {
            logError("Failed to init hologram provider.", e);
         }
      }

      if (sync && this.settings.isDisplayEnabled()) {
         DisplayIntegration.start(this.settings.getDisplaySettings());
      }

      ExtraIntegrations.load();
   }

   /**
    * Iterates over a copy, so a task that adds a repeating task neither breaks iteration nor runs
    * it in this pass. The list itself keeps every entry for later reruns.
    */
   private void runStartTasks() {
      new ArrayList<>(pendingStartTasks).forEach(PluginCore::runSafely);
   }

   /**
    * Iterates by index, so a task queued by a running task runs in the same pass.
    */
   private void runDelayedTasks() {
      for (int i = 0; i < delayedTasks.size(); i++) {
         runSafely(delayedTasks.get(i));
      }

      // Emptied only after the loop, so every task queued during the pass has already run once.
      delayedTasks.clear();
   }

   /**
    * Waits off the main thread, then continues on the scheduler's main task. It refreshes server
    * info, updates the hopper manager if one is set, and unregisters every registration from the
    * command map. The first refresh waits nextInt(4) whole minutes (0, 60000, 120000 or 180000
    * ms); later ones wait 50 ms.
    */
   private void scheduleRefresh(boolean localUpdate, boolean initial) {
      getScheduler().runTaskLaterAsynchronously(() -> {
         getScheduler().runTask(() -> {
            try {
               getInstance().getServerInfo().refresh();
            } catch (Throwable e) {
               e.printStackTrace();
            }

            if (this.hopperManager != null) {
               this.hopperManager.update();
            }

            Registrations.getEntries().forEach((entry) -> {
               try {
                  entry.unregister(Registrations.getCommandMap());
               } catch (IllegalAccessException | NoSuchFieldException e) {
                  e.printStackTrace();
               }

            });
         });
      }, (long)(initial ? (new Random()).nextInt(4) * 60 * 1000 : 50), TimeUnit.MILLISECONDS);
   }

   /**
    * Adds entities that were created without being spawned to their world.
    */
   public static final class EntityHandler {

      /**
       * The spawn event carries the reason; a cancelled spawn leaves the entity out of the world.
       */
      public void addToWorld(World world, Object handle, CreatureSpawnEvent.SpawnReason reason) {
         // handle must be an Entity, or the cast throws ClassCastException. Only living entities
         // fire a spawn event; a true result from EventCaller.call returns without adding the
         // entity.
         Entity entity = (Entity) handle;
         if (entity instanceof LivingEntity && EventCaller.call(new CreatureSpawnEvent((LivingEntity) entity, reason))) {
            return;
         }

         try {
            // getMethod finds only public methods. A world class without a public
            // addEntity(Entity) ends in the logged error, and the entity is not added.
            world.getClass().getMethod("addEntity", Entity.class).invoke(world, entity);
         } catch (ReflectiveOperationException e) {
            logError("Failed to add entity to world: " + entity.getType(), e);
         }
      }
   }

   /**
    * Formats text for display: colour codes, and for a player also the placeholders.
    */
   public static final class TextFormatter {

      /**
       * Delegates to TextKit with no player context.
       */
      public String format(String text) {
         return TextKit.format(text);
      }

      /**
       * Delegates to TextKit with the player, for text shown to that player.
       */
      public String format(Player player, String text) {
         return TextKit.format(player, text);
      }
   }
}
