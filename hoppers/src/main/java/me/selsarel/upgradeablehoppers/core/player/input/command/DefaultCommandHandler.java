/*
 * Delivers a command-carrying message by handing it, with its labels and arguments unchanged, to
 * the message's own send method.
 */
package me.selsarel.upgradeablehoppers.core.player.input.command;

import me.selsarel.upgradeablehoppers.core.message.Message;

import org.bukkit.command.CommandSender;

public class DefaultCommandHandler extends CommandHandler {

    @Override
    public void execute(CommandSender sender, Message message, String[] labels, String[] args) {
        message.send(sender, labels, args);
    }
}
