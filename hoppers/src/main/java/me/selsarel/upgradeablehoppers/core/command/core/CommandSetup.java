/*
 * Static holder for the JavaPlugin the command framework works for; getPlugin returns null until
 * initialize has been called, and a later call replaces the earlier plugin.
 */
package me.selsarel.upgradeablehoppers.core.command.core;

import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the plugin whose commands the framework serves.
 */
public final class CommandSetup {

    @Nullable
    private static JavaPlugin plugin;

    private CommandSetup() {
    }

    public static void initialize(JavaPlugin plugin) {
        CommandSetup.plugin = plugin;
    }

    @Nullable
    public static JavaPlugin getPlugin() {
        return plugin;
    }
}
