package me.selsarel.upgradeablehoppers.core.player.input.command;

import me.selsarel.upgradeablehoppers.core.message.Message;

import org.bukkit.command.CommandSender;

/**
 * Handles how a message that carries a command is delivered to a command sender.
 */
public abstract class CommandHandler {

    /**
     * labels and args are passed through to the message unchanged.
     */
    public abstract void execute(CommandSender sender, Message message, String[] labels, String[] args);
}
