/*
 * Contract for one kind of command argument: a name for usage text, parsing of a typed word into a
 * value or an InvalidInputException whose message is meant for the sender, and completion that may
 * return null for no suggestions.
 */
package me.selsarel.upgradeablehoppers.core.command.sub.argument;

import java.util.List;

import me.selsarel.upgradeablehoppers.api.framework.exceptions.command.InvalidInputException;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Parses and completes one kind of command argument.
 */
public interface ArgumentType<T> {

    @NotNull
    String getName();

    @NotNull
    T parse(@NotNull CommandSender sender, @NotNull String input) throws InvalidInputException;

    @Nullable
    List<String> complete(@NotNull CommandSender sender, @NotNull String input);
}
