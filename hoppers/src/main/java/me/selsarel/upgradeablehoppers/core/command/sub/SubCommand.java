/*
 * Node of a tree of chat commands: each node has a name, an optional permission node, declared
 * arguments and child nodes keyed by lower-case name. dispatch and tabComplete walk down the tree,
 * consuming the first argument whenever it names a child, and the node they reach then runs
 * execute or completes from its declared arguments. addSubCommands tells each child its parent,
 * and only the root needs its CommandGroup set; getGroup and getCommandName climb back up through
 * the parents to reach group settings and build labels.
 */
package me.selsarel.upgradeablehoppers.core.command.sub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.api.framework.exceptions.command.InvalidInputException;
import me.selsarel.upgradeablehoppers.core.command.CommandGroup;
import me.selsarel.upgradeablehoppers.core.command.sub.argument.Argument;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One sub-command: a permission, declared arguments, nested sub-commands and completion. A sender
 * that is not a player may run it only when it allows the console.
 */
public class SubCommand {

    protected final String name;
    @Nullable
    protected final String permission;
    protected final boolean console;
    private final List<Argument> arguments = new ArrayList<>();
    /**
     * LinkedHashMap keeps registration order, which help and usage listings follow; a second child
     * with the same lower-case name replaces the first.
     */
    private final Map<String, SubCommand> subCommands = new LinkedHashMap<>();
    @Nullable
    private SubCommand parentCommand;
    @Nullable
    private CommandGroup group;

    public SubCommand(@NotNull String name, boolean console) {
        this(name, null, console);
    }

    public SubCommand(@NotNull String name, @Nullable String permission, boolean console) {
        this.name = name;
        this.permission = permission;
        this.console = console;
        // Runs during construction, so an override sees the base fields but not fields initialised
        // in its own subclass.
        loadSubCommands();
    }

    /**
     * Adds the nested sub-commands.
     */
    protected void loadSubCommands() {
    }

    public void addSubCommands(SubCommand... commands) {
        for (SubCommand command : commands) {
            command.parentCommand = this;
            subCommands.put(command.getName().toLowerCase(), command);
        }
    }

    public SubCommand addArguments(Argument... arguments) {
        this.arguments.addAll(Arrays.asList(arguments));
        return this;
    }

    /**
     * Sits between dispatch and execute so subclasses can wrap execution; by itself it returns
     * execute's result unchanged.
     */
    public boolean onCommand(@NotNull CommandSender sender, @NotNull String[] args) {
        return execute(sender, args);
    }

    /**
     * Without an action of its own a command lists its sub-commands.
     */
    public boolean execute(@NotNull CommandSender sender, String[] args) {
        // A leaf without an action of its own returns false, which makes dispatch print its usage.
        if (subCommands.isEmpty()) return false;
        sendHelp(sender);
        return true;
    }

    /**
     * Runs this command, or the nested sub-command named by the first argument. A false result of
     * the command shows its usage.
     */
    public void dispatch(@NotNull CommandSender sender, @NotNull String[] args) {
        // The permission is checked before any child is looked up, so a denied parent blocks every
        // command beneath it; the message fills {permission} with the node.
        if (!hasPermission(sender)) {
            UpgradeableHoppers.getInstance().getDatabase().getMessages(sender).send("general.no-permission", new String[]{"{permission}"}, getPermission());
            return;
        }

        // Child names match case-insensitively; e.g. args ["Get", "x"] reach the child "get" with
        // ["x"]. A first argument that names no child stays for this command's own arguments.
        SubCommand child = args.length == 0 ? null : subCommands.get(args[0].toLowerCase());
        if (child != null) {
            child.dispatch(sender, Arrays.copyOfRange(args, 1, args.length));
            return;
        }

        // Checked only at the node that actually runs, so each child applies its own console flag.
        if (!console && !(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return;
        }

        if (!onCommand(sender, args)) {
            sender.sendMessage(ChatColor.RED + "Usage: " + getUsage(sender));
        }
    }

    @NotNull
    public List<String> tabComplete(@NotNull CommandSender sender, @NotNull String[] args) {
        // A denied sender gets no suggestions, and so does an empty argument array.
        if (!hasPermission(sender) || args.length == 0) return Collections.emptyList();

        // A child is entered only once a later word exists; while the first word is still being
        // typed, e.g. ["ge"], this node suggests matching child names as well as completions of
        // its own first argument.
        SubCommand child = args.length > 1 ? subCommands.get(args[0].toLowerCase()) : null;
        if (child != null) {
            return child.tabComplete(sender, Arrays.copyOfRange(args, 1, args.length));
        }

        List<String> result = new ArrayList<>();
        String arg = args[args.length - 1];

        if (args.length == 1) {
            result.addAll(filterMatches(arg, getSubCommands(sender).stream().map(SubCommand::getName).toArray(String[]::new)));
        }

        // The word being typed sits at position args.length - 1 among the declared arguments; past
        // the last declared argument nothing more is suggested.
        if (args.length <= arguments.size()) {
            List<String> completions = arguments.get(args.length - 1).getCompletions(this, sender instanceof Player ? (Player) sender : null, arg);
            if (completions != null) result.addAll(completions);
        }

        return result;
    }

    /**
     * Parses the argument at the index. An optional argument that was not given is null.
     */
    protected Object parseArgument(CommandSender sender, String[] args, int index) throws InvalidInputException {
        // index must be below the number of declared arguments, or get throws
        // IndexOutOfBoundsException.
        Argument argument = arguments.get(index);

        // A missing required argument throws without telling the sender, unlike a parse error,
        // which is sent in red before it is rethrown.
        if (index >= args.length) {
            if (argument.isOptional()) return null;
            throw new InvalidInputException("Missing argument " + argument.getUsage());
        }

        try {
            return argument.parse(sender, args[index]);
        } catch (InvalidInputException e) {
            sender.sendMessage(ChatColor.RED + e.getMessage());
            throw e;
        }
    }

    /**
     * True when the command was repeated with "confirm" at the end. Otherwise the sender is asked to
     * repeat it.
     */
    protected boolean confirm(CommandSender sender, String[] args, String[] keys, String[] values) {
        // Only the last word counts, case-insensitively, e.g. "... remove confirm"; keys and
        // values fill the placeholders of the general.confirm message.
        if (args.length > 0 && args[args.length - 1].equalsIgnoreCase("confirm")) {
            return true;
        }

        UpgradeableHoppers.getInstance().getDatabase().getMessages(sender).send("general.confirm", keys, values);
        return false;
    }

    /**
     * The command as the sender types it, e.g. "/hoppers get".
     */
    public String getCommandName(CommandSender sender) {
        // Climbs to the root, whose path is the group label with a leading slash for players only;
        // e.g. a player running child "reload" of "admin" under label "hoppers" gets "/hoppers
        // admin reload", and the console gets "hoppers admin reload". A console root without a
        // group is just its name.
        String path = parentCommand != null ? parentCommand.getCommandName(sender) : (sender instanceof Player ? "/" : "") + (group != null ? group.getLabel() : "");
        return path.isEmpty() ? name : path + " " + name;
    }

    public String getUsage(CommandSender sender) {
        StringBuilder usage = new StringBuilder(getCommandName(sender));
        // The list of children is shown only when the command declares no arguments; e.g.
        // "/hoppers admin <reload|debug>", or "/hoppers list <player> [world]" for a command with
        // arguments.
        if (!subCommands.isEmpty() && arguments.isEmpty()) {
            usage.append(" <").append(String.join("|", subCommands.keySet())).append(">");
        }
        arguments.forEach(argument -> usage.append(' ').append(argument.getUsage()));
        return usage.toString();
    }

    public void sendHelp(CommandSender sender) {
        getSubCommands(sender).forEach(command -> sender.sendMessage(ChatColor.GRAY + command.getUsage(sender)));
    }

    public boolean hasPermission(CommandSender sender) {
        // A null permission lets every sender through.
        return getPermission() == null || sender.hasPermission(getPermission());
    }

    @Nullable
    public String getPermission() {
        return permission;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public SubCommand getParentCommand() {
        return parentCommand;
    }

    /**
     * The sub-commands of this command the sender may use.
     */
    public Collection<SubCommand> getSubCommands(CommandSender sender) {
        // Builds a new filtered list on each call, whereas getAllSubCommands returns the
        // unfiltered live values view of the map.
        return subCommands.values().stream().filter(command -> command.hasPermission(sender)).collect(Collectors.toList());
    }

    public Collection<SubCommand> getAllSubCommands() {
        return subCommands.values();
    }

    public void setGroup(@Nullable CommandGroup group) {
        this.group = group;
    }

    @Nullable
    public CommandGroup getGroup() {
        // Only the root's own group field counts; a group set on a child is ignored while the
        // child has a parent.
        return parentCommand != null ? parentCommand.getGroup() : group;
    }

    public static List<String> filterMatches(String arg, String... options) {
        // Case-insensitive prefix match that keeps the given order; an empty arg matches every
        // option.
        String lower = arg.toLowerCase();
        return Arrays.stream(options).filter(option -> option.toLowerCase().startsWith(lower)).collect(Collectors.toList());
    }
}
