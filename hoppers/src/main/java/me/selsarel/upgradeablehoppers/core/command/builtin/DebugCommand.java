/*
 * Answers the debug sub-command with four gray chat lines: the plugin name and version, the server
 * version, the Java version, and whether PluginCore reports debug logging as on. Its permission
 * node is built from the settings of the group the command sits in.
 */
package me.selsarel.upgradeablehoppers.core.command.builtin;

import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.command.CommandGroup;
import me.selsarel.upgradeablehoppers.core.command.sub.SubCommand;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the versions and the debug state, for support requests.
 */
public class DebugCommand extends SubCommand {

    public DebugCommand() {
        super("debug", true);
    }

    @Override
    public @Nullable String getPermission() {
        // getGroup climbs through the parent commands, so a nested debug command still uses the
        // root group's prefix; e.g. prefix "hoppers" gives "hoppers.admin.debug", and without a
        // group the permission is null.
        CommandGroup group = getGroup();
        return group == null ? null : group.getSettings().permissionPrefix + ".admin.debug";
    }

    @Override
    public boolean execute(@NotNull CommandSender sender, String[] args) {
        Plugin plugin = PluginCore.getInstance().getPlugin();
        sender.sendMessage(ChatColor.GRAY + plugin.getName() + " " + plugin.getDescription().getVersion());
        sender.sendMessage(ChatColor.GRAY + "Server: " + Bukkit.getVersion());
        sender.sendMessage(ChatColor.GRAY + "Java: " + System.getProperty("java.version"));
        sender.sendMessage(ChatColor.GRAY + "Debug logging: " + PluginCore.isDebugEnabled());
        return true;
    }
}
