/*
 * Looks up a command by label in the server's command map and keeps it only if it belongs to this
 * plugin. Tab completion is then forwarded to that command, with the label it was found by.
 */
package me.selsarel.upgradeablehoppers.impl.registry;

import java.util.List;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.core.PluginCore;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A command of this plug-in, found by one of its labels, that completes its own arguments.
 */
public class ImporterRegistry {
    private final String label;
    private final Command command;

    private ImporterRegistry(String label, Command command) {
        this.label = label;
        this.command = command;
    }

    /**
     * Null when no command of this plug-in has the label.
     */
    @Nullable
    public static ImporterRegistry get(String label) {
        Command command = Bukkit.getCommandMap().getCommand(label);
        if (command == null) {
            return null;
        }

        // A PluginCommand counts as this plugin's when its owning plugin is the core's plugin
        // instance. Any other command counts when its class name starts with the main class's
        // package name.
        boolean own = command instanceof PluginCommand
                ? ((PluginCommand) command).getPlugin() == PluginCore.getInstance().getPlugin()
                : command.getClass().getName().startsWith(UpgradeableHoppers.class.getPackageName());
        return own ? new ImporterRegistry(label, command) : null;
    }

    @NotNull
    public List<String> tabComplete(CommandSender sender, String[] args) {
        return this.command.tabComplete(sender, this.label, args);
    }
}
