/*
 * Runs a root command and its sub-commands. Constructing the root registers it with the server,
 * adds the sub-commands through the subclass, then builds a group for each alias from the config.
 * onCommand sends the first argument to the matching sub-command with the rest of the arguments,
 * and shows help when nothing matches. Tab completion suggests sub-command names the sender may
 * use, or hands the rest of the arguments to the sub-command.
 */
package me.selsarel.upgradeablehoppers.core.command;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.selsarel.upgradeablehoppers.core.command.common.CommandConfig;
import me.selsarel.upgradeablehoppers.core.command.sub.SubCommand;
import me.selsarel.upgradeablehoppers.core.registration.Registrations;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A root command and its sub-commands. The root registers itself with the server, and builds one
 * group sharing its sub-commands for each alias of the config.
 */
public abstract class CommandGroup implements TabExecutor {

    protected final Plugin plugin;
    protected final String label;
    @Nullable
    protected final String description;
    /**
     * Keyed by lower-cased name and kept in insertion order, so help lists sub-commands in the
     * order they were added.
     */
    private final Map<String, SubCommand> subCommands;
    private final CommandConfig settings;

    public CommandGroup(Plugin plugin, String name, String label, String permissionPrefix, @Nullable String description) {
        // The delegated constructor registers the label before any sub-command exists; help and
        // dispatch still work because they read the map when a command runs.
        this(plugin, name, label, permissionPrefix, description, new LinkedHashMap<>(), new CommandConfig(permissionPrefix));
        // This call goes to the subclass before its own field initializers have run, so it must
        // not rely on subclass fields.
        registerSubCommands();

        // Aliases come from a CommandConfig built from the permission prefix.
        for (String alias : settings.getAliases()) {
            // Skips the root's own label so it is not registered twice.
            if (!alias.equals(label)) {
                createSubCommand(alias);
            }
        }
    }

    public CommandGroup(Plugin plugin, String name, String label, String permissionPrefix, @Nullable String description, Map<String, SubCommand> commands,
            CommandConfig settings) {
        this.plugin = plugin;
        this.label = label;
        this.description = description;
        this.subCommands = commands;
        this.settings = settings;
        // Runs during construction, so this group handles the label from the moment it exists.
        register();
    }

    /**
     * A group under another label with the same sub-commands.
     */
    public abstract CommandGroup createSubCommand(String name);

    /**
     * Adds the sub-commands of the root.
     */
    public abstract void registerSubCommands();

    /**
     * Each command learns its group and is stored under its lower-cased name; a second command
     * with the same name replaces the first.
     */
    public void addSubCommands(SubCommand... commands) {
        for (SubCommand command : commands) {
            command.setGroup(this);
            subCommands.put(command.getName().toLowerCase(), command);
        }
    }

    public Map<String, SubCommand> getSubCommands() {
        return subCommands;
    }

    public CommandConfig getSettings() {
        return settings;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Uses the command of plugin.yml when it declares the label, otherwise adds one to the command
     * map.
     */
    private void register() {
        // Only a JavaPlugin can have commands declared in plugin.yml; any other plugin gets a
        // command built below.
        PluginCommand pluginCommand = plugin instanceof JavaPlugin ? ((JavaPlugin) plugin).getCommand(label) : null;

        if (pluginCommand != null) {
            pluginCommand.setExecutor(this);
            pluginCommand.setTabCompleter(this);
            // Recorded with the plugin name, as in the other branch.
            Registrations.add(pluginCommand, plugin.getName());
        } else {
            // The anonymous Command sends execution and completion back to this group, so both
            // paths share one logic.
            Command command = new Command(label, description == null ? "" : description, "/" + label, Collections.emptyList()) {
                @Override
                public boolean execute(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args) {
                    return onCommand(sender, this, commandLabel, args);
                }

                @Override
                public @NotNull List<String> tabComplete(@NotNull CommandSender sender, @NotNull String alias, @NotNull String[] args) {
                    return onTabComplete(sender, this, alias, args);
                }
            };
            // The lower-cased plugin name is the fallback prefix, so "/name:label" also works.
            Registrations.getCommandMap().register(plugin.getName().toLowerCase(), command);
            Registrations.add(command, plugin.getName());
        }
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // The match ignores case: "Info", "INFO" and "info" all find the same entry.
        SubCommand child = args.length == 0 ? null : subCommands.get(args[0].toLowerCase());

        // No argument, or an unknown first word, shows the help list.
        if (child == null) {
            sendHelp(sender);
        } else {
            // The sub-command gets the arguments without its own name: "/hoppers info x" passes
            // ["x"].
            child.dispatch(sender, Arrays.copyOfRange(args, 1, args.length));
        }

        // Always true, so Bukkit never prints the usage line from plugin.yml.
        return true;
    }

    @Override
    public @NotNull List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // While the first word is being typed, suggest only sub-commands the sender may use.
        if (args.length == 1) {
            return SubCommand.filterMatches(args[0], subCommands.values().stream().filter(c -> c.hasPermission(sender)).map(SubCommand::getName).toArray(String[]::new));
        }

        // Later words go to the sub-command; with an unknown first word there are no suggestions.
        SubCommand child = args.length == 0 ? null : subCommands.get(args[0].toLowerCase());
        return child == null ? Collections.emptyList() : child.tabComplete(sender, Arrays.copyOfRange(args, 1, args.length));
    }

    /**
     * Prints one grey usage line per sub-command the sender is allowed to use.
     */
    public void sendHelp(CommandSender sender) {
        subCommands.values().stream()
                .filter(command -> command.hasPermission(sender))
                .forEach(command -> sender.sendMessage(ChatColor.GRAY + command.getUsage(sender)));
    }
}
