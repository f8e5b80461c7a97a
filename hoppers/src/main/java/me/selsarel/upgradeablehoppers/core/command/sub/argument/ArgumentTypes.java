/*
 * Built-in argument types, all made by the of factory, which wraps a name, a parser and an
 * optional completer into an ArgumentType. Parse failures throw InvalidInputException with a text
 * that SubCommand.parseArgument sends to the sender. Types without a completer suggest nothing.
 */
package me.selsarel.upgradeablehoppers.core.command.sub.argument;

import java.util.List;
import java.util.function.BiFunction;

import me.selsarel.upgradeablehoppers.api.framework.exceptions.command.InvalidInputException;
import me.selsarel.upgradeablehoppers.core.command.sub.SubCommand;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The built-in argument types.
 */
public final class ArgumentTypes {

    /**
     * Accepts any word unchanged and offers no completions.
     */
    public static final ArgumentType<String> STRING = of("text", (sender, input) -> input, null);

    public static final ArgumentType<Player> PLAYER = of("player", (sender, input) -> {
        // Only a player who is online right now matches, by exact name; completion offers the
        // names of online players.
        Player player = Bukkit.getPlayerExact(input);
        if (player == null) throw new InvalidInputException("Player " + input + " is not online.");
        return player;
    }, (sender, input) -> SubCommand.filterMatches(input, Bukkit.getOnlinePlayers().stream().map(Player::getName).toArray(String[]::new)));

    public static final ArgumentType<Integer> INTEGER = of("number", (sender, input) -> {
        try {
            // Whole numbers only, e.g. "12" and "-3" pass, while "1.5" or a number outside the int
            // range fails.
            return Integer.parseInt(input);
        } catch (NumberFormatException e) {
            throw new InvalidInputException(input + " is not a number.");
        }
    }, null);

    public static final ArgumentType<World> WORLD = of("world", (sender, input) -> {
        // Looked up by name among the loaded worlds; completion offers the loaded world names.
        World world = Bukkit.getWorld(input);
        if (world == null) throw new InvalidInputException("World " + input + " does not exist.");
        return world;
    }, (sender, input) -> SubCommand.filterMatches(input, Bukkit.getWorlds().stream().map(World::getName).toArray(String[]::new)));

    public static final ArgumentType<String> CONFIRM = of("confirm", (sender, input) -> {
        // Case-insensitive, so "CONFIRM" passes and is returned as typed.
        if (!input.equalsIgnoreCase("confirm")) throw new InvalidInputException("Type confirm to confirm.");
        return input;
    }, (sender, input) -> SubCommand.filterMatches(input, "confirm"));

    private ArgumentTypes() {
    }

    public static <T> ArgumentType<T> of(String name, BiFunction<CommandSender, String, T> parser, @Nullable BiFunction<CommandSender, String, List<String>> completer) {
        return new ArgumentType<T>() {
            @Override
            public @NotNull String getName() {
                return name;
            }

            @Override
            public @NotNull T parse(@NotNull CommandSender sender, @NotNull String input) throws InvalidInputException {
                return parser.apply(sender, input);
            }

            @Override
            public @Nullable List<String> complete(@NotNull CommandSender sender, @NotNull String input) {
                // A type built with a null completer returns null here rather than an empty list.
                return completer == null ? null : completer.apply(sender, input);
            }
        };
    }
}
