// Stand-in server (not a Bukkit type): what the plug-in loader hands to a JavaPlugin while its main class is constructed.
package standin;

import java.io.File;
import java.util.function.Consumer;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginHandle {
    private static final ThreadLocal<PluginHandle> PENDING = new ThreadLocal<>();

    public final Server server;
    public final PluginDescriptionFile description;
    public final File file;
    public final File dataFolder;
    public final ClassLoader classLoader;
    public final Logger logger;
    JavaPlugin plugin;
    private Consumer<Boolean> enabler;

    PluginHandle(Server server, PluginDescriptionFile description, File file, File dataFolder, PluginClassLoader classLoader, Logger logger) {
        this.server = server;
        this.description = description;
        this.file = file;
        this.dataFolder = dataFolder;
        this.classLoader = classLoader;
        this.logger = logger;
    }

    // Called by the JavaPlugin constructor: the handle the loader set for the main class under construction.
    public static PluginHandle take() {
        PluginHandle handle = PENDING.get();
        PENDING.remove();
        return handle;
    }

    static void offer(PluginHandle handle) {
        PENDING.set(handle);
    }

    // The JavaPlugin gives the loader the switch that enables or disables it (calling onEnable / onDisable).
    public void attach(JavaPlugin plugin, Consumer<Boolean> enabler) {
        this.plugin = plugin;
        this.enabler = enabler;
    }

    void setEnabled(boolean enabled) {
        enabler.accept(enabled);
    }
}
