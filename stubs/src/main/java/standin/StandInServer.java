// Stand-in server (not a Bukkit type): the Server behind org.bukkit.Bukkit, and the entry point of tests.
// start() loads the plug-ins of <serverDir>/plugins (jars) and of the added jars or folders (plugin.yml + classes), calls onLoad,
// creates the world "world" and enables them; tick() runs one server tick on the calling thread, which is the main thread.
package standin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import com.destroystokyo.paper.entity.ai.MobGoals;
import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.event.server.AsyncTabCompleteEvent;
import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

import standin.world.Universe;

/**
 * Every world, player, inventory, boss bar, profile and mob-goal call goes to the static Universe,
 * which start() and stop() reset. Plug-ins, tasks, services, channels, commands and recipes live
 * in this object's own fields. Records logged to the "Minecraft" logger are captured between
 * start() and stop() and read back through getLogRecords().
 */
public final class StandInServer implements Server {
    private final File pluginsFolder;
    private final List<File> pluginSources = new ArrayList<>();
    private final Logger logger = Logger.getLogger("Minecraft");
    private final List<LogRecord> logRecords = new CopyOnWriteArrayList<>();
    private final Handler logHandler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            logRecords.add(record);
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    private final StandInPluginManager pluginManager = new StandInPluginManager(this, logger);
    private final StandInScheduler scheduler = new StandInScheduler(logger);
    private final StandInServicesManager servicesManager = new StandInServicesManager();
    private final StandInMessenger messenger = new StandInMessenger();
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final ConsoleSender console = new ConsoleSender();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private volatile Thread mainThread;
    private boolean started;
    private boolean stopped;

    public StandInServer(File serverFolder) {
        this.pluginsFolder = new File(serverFolder, "plugins");
    }

    // Starts a server in serverFolder with the jars of serverFolder/plugins and the given extra jars or folders.
    public static StandInServer start(File serverFolder, File... pluginSources) {
        StandInServer server = new StandInServer(serverFolder);
        for (File source : pluginSources) {
            server.addPluginSource(source);
        }
        return server.start();
    }

    // A plug-in jar, or a folder holding plugin.yml and classes (e.g. target/classes), to load at start besides the plugins folder.
    public StandInServer addPluginSource(File jarOrFolder) {
        if (started) {
            throw new IllegalStateException("Server already started; use loadPlugin");
        }
        pluginSources.add(jarOrFolder);
        return this;
    }

    public StandInServer start() {
        if (started) {
            throw new IllegalStateException("Server already started");
        }
        started = true;
        Log4jBridge.install();
        Universe.reset();
        Bukkit.setServer(this);
        mainThread = Thread.currentThread();
        logger.addHandler(logHandler);
        pluginsFolder.mkdirs();
        List<File> sources = new ArrayList<>();
        File[] jars = pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            sources.addAll(Arrays.asList(jars));
        }
        sources.addAll(pluginSources);
        List<Plugin> plugins = loadAll(sources);
        if (Universe.getWorld("world") == null) {
            Universe.createWorld("world");
        }
        for (Plugin plugin : plugins) {
            pluginManager.enablePlugin(plugin);
        }
        logger.info("Done! Stand-in server for " + getVersion());
        return this;
    }

    private List<Plugin> loadAll(List<File> sources) {
        List<Plugin> plugins = pluginManager.loadPlugins(sources);
        for (Plugin plugin : plugins) {
            logger.info("[" + plugin.getName() + "] Loading " + plugin.getDescription().getFullName());
            try {
                plugin.onLoad();
            } catch (Throwable ex) {
                logger.log(Level.SEVERE, "Error initializing plugin '" + plugin.getName() + "' (Is it up to date?)", ex);
            }
        }
        return plugins;
    }

    // Loads (with onLoad) and enables one more plug-in on a running server; null when it could not be loaded.
    public Plugin loadPlugin(File jarOrFolder) {
        checkRunning();
        List<Plugin> plugins = loadAll(List.of(jarOrFolder));
        for (Plugin plugin : plugins) {
            pluginManager.enablePlugin(plugin);
        }
        return plugins.isEmpty() ? null : plugins.get(0);
    }

    private void checkRunning() {
        if (!started || stopped) {
            throw new IllegalStateException("Server is not running");
        }
    }

    // One server tick on the calling thread: due tasks, then the world.
    public void tick() {
        checkRunning();
        mainThread = Thread.currentThread();
        scheduler.tick();
        Universe.tick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    // Waits until no asynchronous task is running; false when the time ran out.
    public boolean awaitAsyncTasks(long timeoutMillis) throws InterruptedException {
        return scheduler.awaitAsync(timeoutMillis);
    }

    // Disables the plug-ins in reverse order (their tasks, listeners, services and channels go with them) and clears the world.
    public void stop() {
        if (!started || stopped) {
            return;
        }
        mainThread = Thread.currentThread();
        logger.info("Stopping server");
        pluginManager.clearPlugins();
        scheduler.shutdown();
        commandMap.clearCommands();
        Universe.reset();
        stopped = true;
        logger.removeHandler(logHandler);
    }

    public boolean isStopped() {
        return stopped;
    }

    // A console command line, without the leading slash.
    public boolean dispatchConsoleCommand(String commandLine) {
        return dispatchCommand(console, commandLine);
    }

    public List<String> getConsoleMessages() {
        return console.getMessages();
    }

    void setConsoleEcho(boolean echo) {
        console.setEcho(echo);
    }

    public List<LogRecord> getLogRecords() {
        return new ArrayList<>(logRecords);
    }

    // Tab completion of a command line (no leading slash) for a sender.
    // As Paper: AsyncTabCompleteEvent first, off the main thread (a player's buffer starts with "/"); the command map when no listener handled it.
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        AsyncTabCompleteEvent event = new AsyncTabCompleteEvent(sender, (sender instanceof Player ? "/" : "") + commandLine, true, null);
        CompletableFuture.runAsync(() -> pluginManager.callEvent(event)).join();
        return event.isHandled() ? event.getCompletions() : commandMap.tabComplete(sender, commandLine);
    }

    public File getPluginsFolder() {
        return pluginsFolder;
    }

    /**
     * Both version strings are fixed literals here, whereas a real server reports the build it is
     * actually running.
     */
    @Override
    public String getVersion() {
        return "git-Paper-496 (MC: 1.20.4)";
    }

    @Override
    public String getBukkitVersion() {
        return "1.20.4-R0.1-SNAPSHOT";
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Universe.getOnlinePlayers();
    }

    @Override
    public Player getPlayer(String name) {
        return Universe.getPlayer(name);
    }

    @Override
    public Player getPlayerExact(String name) {
        return Universe.getPlayerExact(name);
    }

    @Override
    public Player getPlayer(UUID id) {
        return Universe.getPlayer(id);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        return Universe.getOfflinePlayer(id);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        return Universe.getOfflinePlayer(name);
    }

    @Override
    public List<World> getWorlds() {
        return Universe.getWorlds();
    }

    @Override
    public World getWorld(String name) {
        return Universe.getWorld(name);
    }

    @Override
    public World getWorld(UUID uid) {
        return Universe.getWorld(uid);
    }

    /**
     * Always 10 here; a real server returns the view distance set in its configuration.
     */
    @Override
    public int getViewDistance() {
        return 10;
    }

    /**
     * The main thread is whichever thread last called start(), tick() or stop(), so it can change
     * from call to call, unlike a real server, whose main thread stays fixed.
     */
    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public Messenger getMessenger() {
        return messenger;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        Command command = commandMap.getCommand(name);
        return command instanceof PluginCommand ? (PluginCommand) command : null;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        if (!isPrimaryThread()) {
            throw new IllegalStateException("Asynchronous command dispatch: " + commandLine);
        }
        try {
            if (commandMap.dispatch(sender, commandLine)) {
                return true;
            }
        } catch (CommandException ex) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            logger.log(Level.SEVERE, "Exception while executing command '" + commandLine + "' for " + sender.getName(), ex);
            return false;
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    @Override
    public CommandMap getCommandMap() {
        return commandMap;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return Universe.createInventory(owner, size, title);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, InventoryType type) {
        return Universe.createInventory(owner, type);
    }

    @Override
    public synchronized boolean addRecipe(Recipe recipe) {
        NamespacedKey key = ((Keyed) recipe).getKey();
        if (recipes.containsKey(key)) {
            throw new IllegalStateException("Duplicate recipe ignored with ID " + key);
        }
        recipes.put(key, recipe);
        return true;
    }

    @Override
    public synchronized Recipe getRecipe(NamespacedKey recipeKey) {
        return recipes.get(recipeKey);
    }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        return Universe.createBossBar(title, color, style, flags);
    }

    @Override
    public PlayerProfile createProfile(UUID uuid, String name) {
        return Universe.createProfile(uuid, name);
    }

    @Override
    public MobGoals getMobGoals() {
        return Universe.getMobGoals();
    }
}
