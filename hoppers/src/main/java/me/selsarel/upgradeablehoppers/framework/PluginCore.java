/*
 * Holds the single process-wide plugin core, along with its name, version, settings store and
 * storage. The constructor registers the instance and installs the logger that the static log
 * methods use. It also wires a GUI provider that takes the default GUI from this instance's
 * settings and named GUIs from the ConfigStore lookup. Storage has to be supplied through
 * setStorage before initialize runs, because initialize ends by connecting it.
 */
package me.selsarel.upgradeablehoppers.framework;

import me.selsarel.upgradeablehoppers.framework.bootstrap.Loader;
import me.selsarel.upgradeablehoppers.framework.config.ConfigStore;
import me.selsarel.upgradeablehoppers.framework.data.Registrable;
import me.selsarel.upgradeablehoppers.framework.data.storage.DatabaseStorage;
import me.selsarel.upgradeablehoppers.framework.data.storage.Storage;
import me.selsarel.upgradeablehoppers.framework.gui.manager.GuiManager;
import me.selsarel.upgradeablehoppers.framework.gui.manager.GuiProvider;
import me.selsarel.upgradeablehoppers.framework.gui.model.Gui;
import me.selsarel.upgradeablehoppers.framework.logging.ConsoleLogger;
import me.selsarel.upgradeablehoppers.framework.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class PluginCore {
    private static PluginCore instance;

    public static PluginCore getInstance() {
        return instance;
    }

    private final String version;
    private final String pluginName;
    /**
     * Static so the log methods work before any core exists, with console output as the fallback;
     * the constructor replaces it.
     */
    @NotNull
    private static Logger logger = new ConsoleLogger();
    private Storage storage;

    public Storage getStorage() {
        return storage;
    }

    private final ConfigStore settings = new ConfigStore();

    public ConfigStore getSettings() {
        return settings;
    }

    public void setStorage(Storage storage) {
        this.storage = storage;
    }

    public PluginCore(String pluginName, String version, @NotNull Logger logger) {
        // A second construction throws, so getInstance keeps returning the first object; it
        // returns null until a constructor has run.
        if (PluginCore.instance != null) {
            throw new IllegalStateException("Already initialized");
        }

        PluginCore.instance = this;
        this.version = version;
        this.pluginName = pluginName;
        PluginCore.logger = logger;

        new GuiManager(new GuiProvider() {
            @NotNull
            @Override
            public Gui getGui() {
                return PluginCore.this.settings.getGui();
            }

            @NotNull
            @Override
            public Gui getGui(@NotNull String id) {
                return ConfigStore.get(id);
            }
        });
    }

    public String getPluginName() {
        return this.pluginName;
    }

    public String getVersion() {
        return this.version;
    }

    public static void logError(String error, Throwable throwable) {
        PluginCore.logger.error(error, throwable);
    }

    public static void logInfo(String message) {
        PluginCore.logger.info(message);
    }

    /**
     * True only when the current storage is a DatabaseStorage, and false while storage is still
     * null.
     */
    public final boolean usesDatabase() {
        return storage instanceof DatabaseStorage;
    }

    public static void logWarning(String warning) {
        PluginCore.logger.warning(warning);
    }

    public static void logDebug(String debug) {
        PluginCore.logger.debug(debug);
    }

    public final void onLoad() {
    }

    public final void onDisable() {
    }

    public final void initialize() {
        // Loading and registration of every Registrable run before storage connects; storage must
        // already be set, or the connect call throws NullPointerException.
        Loader.load();
        Registrable.getAll().forEach(Registrable::register);
        this.storage.connect();
    }
}
