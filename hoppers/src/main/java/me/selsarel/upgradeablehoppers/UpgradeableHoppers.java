/*
 * Plugin entry point that builds and wires the hopper plugin over the three server lifecycle
 * callbacks. onLoad picks the hopper implementation for the detected server version, loads config,
 * picks MySQL or SQLite storage and initialises the shared core, language and region hooks.
 * onEnable connects storage and then registers listeners, tasks and commands. Integrations that
 * depend on other plugins are set up one and two ticks later. The static instance, version and
 * transferHandler fields are set during startup and read by other code through the static getters.
 */
package me.selsarel.upgradeablehoppers;

import java.util.ArrayList;
import java.util.List;

import me.selsarel.upgradeablehoppers.task.CacheClearTask;
import me.selsarel.upgradeablehoppers.tasks.DatabaseSaveTask;
import me.selsarel.upgradeablehoppers.task.HopperTransferTask;
import me.selsarel.upgradeablehoppers.task.ItemSuctionTask;
import me.selsarel.upgradeablehoppers.handling.type.CompostHopper;
import me.selsarel.upgradeablehoppers.handling.type.CompostHopperBase;
import me.selsarel.upgradeablehoppers.hopper.type.HopperItem;
import me.selsarel.upgradeablehoppers.api.framework.economy.EconomyIntegration;
import me.selsarel.upgradeablehoppers.core.economy.provider.ExpEconomyIntegration;
import me.selsarel.upgradeablehoppers.core.economy.provider.NoEconomyIntegration;
import me.selsarel.upgradeablehoppers.core.economy.provider.VaultEconomyIntegration;
import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.common.VisualizationTask;
import me.selsarel.upgradeablehoppers.core.language.MessageManager;
import me.selsarel.upgradeablehoppers.core.version.support.VersionSupport.ServerVersion;
import me.selsarel.upgradeablehoppers.core.gui.language.ReloadableLanguage;
import me.selsarel.upgradeablehoppers.transfer.region.RegionProtectionHook;
import me.selsarel.upgradeablehoppers.api.HoppersApiImpl;
import me.selsarel.upgradeablehoppers.api.handler.APIHandler;
import me.selsarel.upgradeablehoppers.command.root.HoppersCommand;
import me.selsarel.upgradeablehoppers.config.PluginConfig;
import me.selsarel.upgradeablehoppers.config.hopper.HopperTypeConfig;
import me.selsarel.upgradeablehoppers.core.config.roles.RolesConfig;
import me.selsarel.upgradeablehoppers.framework.roles.SettingsProvider;
import me.selsarel.upgradeablehoppers.api.framework.roles.settings.ManagementSetting;
import me.selsarel.upgradeablehoppers.api.framework.roles.settings.RoleSetting;
import me.selsarel.upgradeablehoppers.integration.hopper.LandsIntegration;
import me.selsarel.upgradeablehoppers.transfer.claims.lands.LandsHopperRequirements;
import me.selsarel.upgradeablehoppers.hopper2.HopperManager;
import me.selsarel.upgradeablehoppers.storage.MysqlStorage;
import me.selsarel.upgradeablehoppers.storage.SqliteStorage;
import me.selsarel.upgradeablehoppers.listener.ExplosionListener;
import me.selsarel.upgradeablehoppers.listener.PlayerConnectionListener;
import me.selsarel.upgradeablehoppers.listener.WorldListener;
import me.selsarel.upgradeablehoppers.listeners.ChunkListener;
import me.selsarel.upgradeablehoppers.listeners.HopperItemListener;
import me.selsarel.upgradeablehoppers.listeners.HopperListener;
import me.selsarel.upgradeablehoppers.listeners.inventory.HopperInventoryListener;
import me.selsarel.upgradeablehoppers.listeners.inventory.HopperMoveListener;
import me.selsarel.upgradeablehoppers.listeners2.RedstoneListener;
import me.selsarel.upgradeablehoppers.filter.SmeltingFilter;
import me.selsarel.upgradeablehoppers.integration.strategy.AdvancedChestsIntegration;
import me.selsarel.upgradeablehoppers.integration.strategy.ChestIntegration;
import me.selsarel.upgradeablehoppers.integration.strategy.WildChestsIntegration;
import me.selsarel.upgradeablehoppers.integration.strategy.composite.CompositeResolver;
import me.selsarel.upgradeablehoppers.transfer.advancedchests.HopperTransferHandler;
import me.selsarel.upgradeablehoppers.transfer.shop.ShopHopperGuard;
import me.selsarel.upgradeablehoppers.transfer.stacking.RoseStackerProvider;
import me.selsarel.upgradeablehoppers.transfer.stacking.WildStackerProvider;
import me.selsarel.upgradeablehoppers.transfer.stacking.ZItemStackerProvider;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class UpgradeableHoppers extends JavaPlugin {
	/**
	 * Assigned at the start of onLoad, so it is non-null for every later callback and for anything
	 * scheduled from them.
	 */
	public static UpgradeableHoppers instance;
	/**
	 * Chosen in onLoad from the detected server version. onEnable reads it to decide which
	 * inventory listener to register.
	 */
	public static HopperItem version;
	/**
	 * Set at the end of onLoad. onEnable reads it only to choose which MySQL failure message to
	 * repeat.
	 */
	public boolean firstTimeSetup = false;
	private PluginConfig configuration;
	private HopperTypeConfig hoppersConfig;
	/**
	 * Either MysqlStorage or SqliteStorage, fixed in onLoad. It stays null if the config could not
	 * be created.
	 */
	public HopperManager database;
	/**
	 * Stays null until the task scheduled one tick into onEnable assigns it, so it must not be
	 * read during onEnable itself.
	 */
	public EconomyIntegration economyIntegration;
	public HoppersCommand commandHandler;

	public static UpgradeableHoppers getInstance() {
		return instance;
	}

	public PluginConfig getConfiguration() {
		return this.configuration;
	}

	public HopperManager getDatabase() {
		return this.database;
	}

	public EconomyIntegration getEconomyIntegration() {
		return this.economyIntegration;
	}

	public HopperTypeConfig getHoppersConfig() {
		return this.hoppersConfig;
	}

	public HopperItem getVersion() {
		return version;
	}

	@Override
	public void onDisable() {
		// The core is disabled before storage is shut down. The null check covers the case where
		// onLoad returned before choosing a storage.
		PluginCore.getCore().disable();
		if (this.database != null) {
			this.database.shutdown();
		}
	}

	@Override
	public void onEnable() {
		// A null configuration means PluginConfig.create failed in onLoad. Everything below
		// depends on it, so the plugin disables itself instead.
		if (this.configuration == null) {
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		PluginCore.getCore().enable(false, t -> null);
		final PluginManager pluginManager = Bukkit.getPluginManager();
		try {
			// If connecting or loading fails, the catch starts a repeating console message and
			// returns. No listeners, tasks or commands get registered in that case.
			setupDB(this.database);
		} catch (Exception ex) {
			if (this.configuration.getBoolean("database.mysql.enabled")) {
				if (!this.firstTimeSetup) {
					ex.printStackTrace();
					// Repeats the warning every 40 ticks, starting immediately, so it stays
					// visible in the console until the server is restarted.
					Bukkit.getScheduler().runTaskTimer(this, () -> {
						Bukkit.getConsoleSender().sendMessage(ChatColor.RED
								+ "[UpgradeHoppers] Couldn't connect to MySQL datbase. Is it setup correctly? Please edit credentials in config and check your database server.");
						Bukkit.getConsoleSender().sendMessage(
								ChatColor.GREEN + "[UpgradeHoppers] THIS IS NOT A UPGRADEABLEHOPPERS ISSUE!");
					}, 0L, 40L);
				} else {
					// On a first install the stack trace is not printed. A one-time hint is shown
					// instead, followed by repeating instructions.
					Bukkit.getConsoleSender().sendMessage(ChatColor.RED
							+ "[UpgradeHoppers] Couldn't connect to MySQL datbase. Seems like you didn't set the credentials in config. You can find them in the database section.");
					Bukkit.getScheduler().runTaskTimer(this, () -> {
						Bukkit.getConsoleSender().sendMessage(ChatColor.RED
								+ "[UpgradeHoppers] Since this is your first time using UpgradeableHoppers on this server, please edit the MySQL credentials in config. After that reload the server.");
						Bukkit.getConsoleSender()
								.sendMessage(ChatColor.RED + "[UpgradeHoppers] You don't have a MySQL database?"
										+ ChatColor.GREEN
										+ " Disable database.mysql.enabled in config to use file based database.");
						Bukkit.getConsoleSender()
								.sendMessage(ChatColor.RED + "[UpgradeHoppers] Couldn't connect to MySQL datbase. "
										+ ChatColor.GREEN + "THIS IS NOT A UPGRADEABLEHOPPERS ISSUE!");
					}, 0L, 40L);
				}
			} else {
				ex.printStackTrace();
				Bukkit.getScheduler()
						.runTaskTimer(this,
								() -> Bukkit.getConsoleSender().sendMessage(ChatColor.RED
										+ "[UpgradeHoppers] Failed to connect to SQLite database. Does your spigot server has write access? Please contact plugin support via DISCORD or PRIVATEMESSAGE."),
								0L, 40L);
			}
			return;
		}
		SmeltingFilter.loadSmeltables();
		pluginManager.registerEvents(new HopperListener(), this);
		pluginManager.registerEvents(new ChunkListener(), this);
		pluginManager.registerEvents(new HopperItemListener(), this);
		// The redstone listener is added only when strict mode is on.
		if (HopperTransferTask.strictMode) {
			pluginManager.registerEvents(new RedstoneListener(), this);
		}
		// Exactly one of the two inventory listeners is registered. The choice depends on whether
		// the version object reports id 0.
		if (version.getVersionId() == 0) {
			pluginManager.registerEvents(new HopperInventoryListener(), this);
		} else {
			pluginManager.registerEvents(new HopperMoveListener(), this);
		}
		pluginManager.registerEvents(new PlayerConnectionListener(), this);
		pluginManager.registerEvents(new WorldListener(), this);
		pluginManager.registerEvents(new ExplosionListener(), this);
		registerTasks();
		registerCommands();
		// Economy, stacker, Lands and ShopGUIPlus setup runs one tick later, in a scheduled task,
		// instead of inline in onEnable.
		Bukkit.getScheduler().runTaskLater(this, () -> {
			// Vault takes precedence over experience. If both config flags are on and Vault is
			// enabled, the experience provider is never chosen, even when Vault has no economy
			// registration.
			if (this.configuration.getBoolean("integration.economy.vault.enabled")
					&& pluginManager.isPluginEnabled("Vault")) {
				final RegisteredServiceProvider<Economy> registration = getServer().getServicesManager()
						.getRegistration(Economy.class);
				if (registration != null) {
					this.economyIntegration = new VaultEconomyIntegration(registration.getProvider());
					PluginCore.getCore()
							.logInfo("Successful integrated Vault economy into economy system. Name: "
									+ registration.getProvider().getName());
				} else {
					PluginCore.getCore().logWarning("No vault currency plugin found! Please check your setup.");
					this.economyIntegration = new NoEconomyIntegration();
				}
			} else if (this.configuration.getBoolean("integration.economy.exp.enabled")) {
				this.economyIntegration = new ExpEconomyIntegration();
				PluginCore.getCore().logInfo("Using experience levels (exp) for economy.");
			} else {
				this.economyIntegration = new NoEconomyIntegration();
			}
			// Whichever branch ran, the chosen provider is handed to the core here.
			PluginCore.getCore().setEconomy(this.economyIntegration);
			final String stacker = this.configuration.getString("integration.item-stacker");
			// an empty or "default" setting picks the first enabled stacker plugin
			boolean auto = stacker.isEmpty() || stacker.equalsIgnoreCase("default");
			try {
				// The checks run in a fixed order: WildStacker, then RoseStacker, then
				// zItemStacker. With "default" and both WildStacker and RoseStacker enabled,
				// WildStacker is chosen. With "rosestacker", the first branch fails on the name
				// and the second matches.
				if (pluginManager.isPluginEnabled("WildStacker") && (auto || stacker.equalsIgnoreCase("wildstacker"))) {
					ItemSuctionTask.setStackerProvider(new WildStackerProvider());
				} else if (pluginManager.isPluginEnabled("RoseStacker")
						&& (auto || stacker.equalsIgnoreCase("rosestacker"))) {
					ItemSuctionTask.setStackerProvider(new RoseStackerProvider());
				} else if (pluginManager.isPluginEnabled("zItemStacker")
						&& (auto || stacker.equalsIgnoreCase("zitemstacker"))) {
					ItemSuctionTask.setStackerProvider(new ZItemStackerProvider());
				} else if (!auto) {
					PluginCore.getCore().logWarning(
							"Your configured itemstacker plugin is either not enabled or you spelled it wrong in config: "
									+ stacker + " Option: integration.item-stacker");
				}
			} catch (Throwable t) {
				PluginCore.getCore()
						.logWarning("Failed to add item stacker integration. Please make sure that you're using latest version of both plugins.");
				t.printStackTrace();
			}
			if (pluginManager.isPluginEnabled("Lands")) {
				try {
					// Both Lands objects are only constructed here. If either constructor throws,
					// the failure is logged and the remaining setup continues.
					new LandsHopperRequirements(this);
					new LandsIntegration(this, pluginManager.getPlugin("Lands").getDescription().getVersion(), PluginCore.isDebugEnabled());
				} catch (Throwable t) {
					PluginCore.getCore().logWarning("Failed to initialize Lands integration.");
					t.printStackTrace();
				}
			}
			if (pluginManager.isPluginEnabled("ShopGUIPlus")) {
				try {
					pluginManager.registerEvents(new ShopHopperGuard(), this);
					PluginCore.getCore().logInfo(
							"Integrated into ShopGUIPlus. Preventing upgradeablehoppers beeing sold in the shop.");
				} catch (Throwable t) {
					PluginCore.getCore().logWarning("Failed to initialize ShopGUIPlus listeners.");
					t.printStackTrace();
				}
			}
		}, 1L);
		// Scheduled at two ticks, so it runs after the one-tick setup above. It is true only when
		// the config flag is on and at least one region protection hook was registered.
		Bukkit.getScheduler().runTaskLater(UpgradeableHoppers.instance, () -> ItemSuctionTask.regionProtection = (PluginConfig.getInstance().getBoolean("integration.prevent-untrusted-link") && !RegionProtectionHook.getInstance().getHooks().isEmpty()), 2L);
	}

	@Override
	public void onLoad() {
		UpgradeableHoppers.instance = this;
		// Only the 1.15 version gets the CompostHopper variant. Every other detected version falls
		// through to CompostHopperBase.
		final ServerVersion serverVersion = ServerVersion.detect(this);
		switch (serverVersion) {
		case v1_15:
			UpgradeableHoppers.version = new CompostHopper(serverVersion);
			break;
		default:
			UpgradeableHoppers.version = new CompostHopperBase(serverVersion);
			break;
		}
		try {
			this.configuration = PluginConfig.create(this);
		} catch (Exception ex) {
			ex.printStackTrace();
			this.getLogger().warning("Unable to initialize config handler. Disabling plugin.");
			Bukkit.getPluginManager().disablePlugin(this);
			return;
		}
		// The storage type is fixed here from the config flag. The same flag decides which error
		// message onEnable shows if connecting fails.
		this.database = (this.configuration.getBoolean("database.mysql.enabled") ? new MysqlStorage()
				: new SqliteStorage());
		// The API is given the storage object before it connects, since connection happens only
		// later, in onEnable.
		APIHandler.init(new HoppersApiImpl(this.database));
		this.initializePluginCore();
		// No version was recorded before this run, so this is the first install.
		this.firstTimeSetup = PluginCore.getCachedVersion().isEmpty();
		// Created after the core initialisation above.
		this.hoppersConfig = new HopperTypeConfig();
	}

	/**
	 * The steps run in order: connect, then set up the chest integrations, then load data. Any
	 * exception from them propagates to the catch in onEnable.
	 */
	public void setupDB(final HopperManager hopperDatabase) {
		hopperDatabase.connect();
		// Sets the static transfer handler from the chest plugins before any stored data is
		// loaded.
		this.setupInvLoader();
		hopperDatabase.loadData();
	}

	private void initializePluginCore() {
		try {
			PluginCore.setup(this);
			// If core creation, the settings provider or the roles config fails, this inner catch
			// logs it, and language, region hooks and postInit still run. The outer catch stops
			// all of those.
			try {
				PluginCore.create(this, "uhoppers", this.configuration, this.database, 1);
				// No setting type of the roles file exists yet, so the roles get only their names.
				PluginCore.getCore().setSettingsProvider(new SettingsProvider() {
					@Override
					public RoleSetting[] getRoleSettings() {
						// Both arrays are empty, so the roles list no role or management settings.
						return new RoleSetting[0];
					}

					@Override
					public ManagementSetting[] getManagementSettings() {
						return new ManagementSetting[0];
					}
				});
				new RolesConfig();
			} catch (Throwable t) {
				PluginCore.logWarning("Failed to init core.");
				t.printStackTrace();
			}
			final String language = this.configuration.getString("general.language");
			MessageManager.load(this, language, null);
			// Each language file becomes a ReloadableLanguage whose reload does nothing.
			ReloadableLanguage.load(this, language, file -> new ReloadableLanguage(this, "Language", file, 0, null) {
				@Override
				public void reload() {
				}
			});
			try {
				// The boolean passed in is the config option that decides whether region members
				// are allowed.
				new RegionProtectionHook(this, null,
						this.configuration.getBoolean("protection.allow-region-members"));
			} catch (Throwable t) {
				this.getLogger().warning("Failed to integrate 3rd party region providers.");
				t.printStackTrace();
			}
			// postInit runs last, after the core, language and region hook setup above.
			PluginCore.getCore().postInit();
		} catch (Throwable t) {
			this.getLogger().warning("Failed to init:");
			t.printStackTrace();
		}
	}

	private void registerCommands() {
		this.commandHandler = new HoppersCommand();
	}

	/**
	 * Each task object is only constructed here and no reference is kept. The visualization task
	 * also sets the "i.visu" core setting when enabled.
	 */
	private void registerTasks() {
		if (this.configuration.getBoolean("link.visualization")) {
			new VisualizationTask();
			PluginCore.getCore().getSettings().set("i.visu", true);
		}
		new DatabaseSaveTask();
		new CacheClearTask();
		// The fully qualified name is needed because the HopperManager import, which is the
		// storage type, already uses that simple name.
		new me.selsarel.upgradeablehoppers.task.HopperManager();
	}

	public static HopperTransferHandler getTransferHandler() {
		return transferHandler;
	}

	/**
	 * This is the fallback handler, named "Default". It is replaced by setupInvLoader only when at
	 * least one chest integration loads.
	 */
	private static HopperTransferHandler transferHandler = new HopperTransferHandler() {
		@Override
		public String getName() {
			return "Default";
		}
	};

	private void setupInvLoader() {
		final PluginManager pluginManager = Bukkit.getPluginManager();
		List<ChestIntegration> loaders = new ArrayList<>();
		// The AdvancedChests integration is the only one also registered as an event listener. A
		// failure in either integration is logged and skips only that plugin.
		if (pluginManager.isPluginEnabled("AdvancedChests")) {
			try {
				AdvancedChestsIntegration handler = new AdvancedChestsIntegration();
				loaders.add(handler);
				pluginManager.registerEvents(handler, this);
			} catch (Throwable t) {
				PluginCore.logError("Failed to initialize chestLoader: AdvancedChests", t);
			}
		}
		if (pluginManager.isPluginEnabled("WildChests")) {
			try {
				loaders.add(new WildChestsIntegration());
			} catch (Throwable t) {
				PluginCore.logError("Failed to initialize chestLoader: WildChests", t);
			}
		}
		// With one or more integrations loaded, all of them are wrapped in a CompositeResolver.
		// With none, the previous handler stays in place.
		if (!loaders.isEmpty()) {
			transferHandler = new CompositeResolver(loaders);
		}
	}
}
