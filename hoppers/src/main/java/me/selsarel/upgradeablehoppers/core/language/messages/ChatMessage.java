/*
 * A TextMessage shown in chat: each send formats the text for the receiver and sends it only while
 * the message is enabled, always returning null.
 */
package me.selsarel.upgradeablehoppers.core.language.messages;

import java.util.Collection;

import me.selsarel.upgradeablehoppers.core.language.type.MessageType;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.Nullable;

/**
 * A message sent to the chat. Its action bar forms show the same text on the action bar.
 */
public class ChatMessage extends TextMessage {

    public ChatMessage(boolean enabled, String text) {
        super(enabled, text);
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.CHAT;
    }

    @Override
    public Object sendTo(CommandSender sender, String[] types, String[] replace) {
        if (isEnabled()) {
            sender.sendMessage(formatFor(sender, types, replace));
        }

        return null;
    }

    @Override
    public Object sendToAll(Collection<? extends CommandSender> senders, @Nullable String[] s, @Nullable String[] replace) {
        // Each receiver is formatted separately, so per-receiver placeholders can differ between
        // them; the enabled check runs for each one.
        senders.forEach(sender -> sendTo(sender, s, replace));
        return null;
    }
}
