/*
 * Answers the reload sub-command by rereading the shared config, dropping the cached chest menu
 * configs, refreshing the core caches and rerunning the start tasks, then calling the reload()
 * hook that subclasses override for their own files.
 */
package me.selsarel.upgradeablehoppers.core.command.builtin;

import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.command.sub.SubCommand;
import me.selsarel.upgradeablehoppers.core.gui.config.chest.ChestGuiConfig;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

/**
 * Reloads the config, the menu file and the caches. A plugin adds its own files in reload().
 */
public class ReloadCommand extends SubCommand {

    public ReloadCommand() {
        super("reload", true);
    }

    @Override
    public boolean execute(@NotNull CommandSender sender, String[] args) {
        PluginCore core = PluginCore.getInstance();
        // The config is reread first so the menu configs, caches and start tasks that follow see
        // the new values.
        core.getConfig().reload();
        ChestGuiConfig.clear();
        core.refreshCaches();
        core.rerunStartTasks();
        reload();
        sender.sendMessage(ChatColor.GREEN + "Reloaded.");
        return true;
    }

    /**
     * Runs after the core reload and before the reply, so an override can rely on the fresh
     * config.
     */
    protected void reload() {
    }
}
