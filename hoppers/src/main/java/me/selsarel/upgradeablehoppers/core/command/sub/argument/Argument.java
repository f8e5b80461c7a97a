/*
 * Pairs an ArgumentType with a display name and an optional flag. The type does the parsing and
 * completing, while this class adds the bracket style of the usage text and skips completion for
 * non-player senders. Subclasses change completion by overriding complete, which getCompletions
 * forwards to.
 */
package me.selsarel.upgradeablehoppers.core.command.sub.argument;

import java.util.List;

import me.selsarel.upgradeablehoppers.api.framework.exceptions.command.InvalidInputException;
import me.selsarel.upgradeablehoppers.core.command.sub.SubCommand;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One declared argument of a sub-command.
 */
public class Argument {

    /**
     * The trailing "confirm" of commands that ask for a confirmation.
     */
    public static final Argument CONFIRM = new Argument(ArgumentTypes.CONFIRM).setOptional(true);

    protected final ArgumentType<?> type;
    protected final String name;
    private boolean optional;

    public Argument(@NotNull ArgumentType<?> type) {
        // Without a name of its own the argument shows the type's name in the usage, e.g.
        // "<world>" for the world type.
        this(type, type.getName());
    }

    public Argument(@NotNull ArgumentType<?> type, @NotNull String name) {
        this.type = type;
        this.name = name;
    }

    public Argument setOptional(boolean optional) {
        this.optional = optional;
        return this;
    }

    public boolean isOptional() {
        return optional;
    }

    public String getName() {
        return name;
    }

    public Object parse(CommandSender sender, String input) throws InvalidInputException {
        return type.parse(sender, input);
    }

    @Nullable
    public List<String> getCompletions(@NotNull SubCommand command, @Nullable Player player, String arg) {
        return complete(command, player, arg);
    }

    @Nullable
    protected List<String> complete(@NotNull SubCommand command, @Nullable Player player, String arg) {
        // A null player, such as the console, gets null, which SubCommand.tabComplete treats as no
        // suggestions.
        return player == null ? null : type.complete(player, arg);
    }

    public String getUsage() {
        // Optional arguments show in square brackets and required ones in angle brackets, e.g.
        // [world] and <player>.
        return optional ? "[" + name + "]" : "<" + name + ">";
    }
}
