/*
 * Sends a fixed text, with key/value replacement and player placeholders, as an action bar to
 * players and as a plain message to other senders. Nothing is sent unless isEnabled holds, which
 * also requires non-empty text. Every send method returns null, and formatFor builds the string
 * each send path uses.
 */
package me.selsarel.upgradeablehoppers.core.language.messages;

import java.util.Collection;

import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.message.Message;
import me.selsarel.upgradeablehoppers.core.language.type.MessageType;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.apache.commons.lang.StringUtils;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class TextMessage extends Message {
    private final String text;

    public TextMessage(boolean enabled, String text) {
        super(enabled);

        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.ACTIONBAR;
    }

    @Override
    public boolean containsText(String s) {
        return text.contains(s);
    }

    @Override
    public String replaceText(@Nullable String[] keys, @Nullable String[] values) {
        // Only substitutes keys; unlike formatFor, it applies no player placeholders.
        return StringUtils.replaceEach(text, keys, values);
    }

    @Override
    public Object sendTo(CommandSender sender, String[] keys, String[] values) {
        // The player path checks isEnabled inside sendActionBar.
        if (sender instanceof Player) {
            sendActionBar((Player) sender, keys, values);
        } else if (isEnabled()) {
            sender.sendMessage(formatFor(sender, keys, values));
        }

        return null;
    }

    @Override
    public Object sendActionBarIndexed(Player p, String[] keys, String[] values, int totalSeconds, int progress, int index) {
        if (isEnabled()) {
            sendActionBar(p, keys, values);
        }

        return null;
    }

    @Override
    public Object sendActionBar(Player p, String[] keys, String[] values) {
        if (isEnabled()) {
            p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(formatFor(p, keys, values)));
        }

        return null;
    }

    @Override
    public Object sendToAll(Collection<? extends CommandSender> senders, @Nullable String[] keys, @Nullable String[] values) {
        if (!isEnabled() || senders.isEmpty()) {
            return null;
        }

        // formatPerReceiver comes from Message. When it is false, the text is formatted once for
        // the first sender, so player placeholders resolve for that sender and everyone sees the
        // same result.
        if (!formatPerReceiver) {
            // replace placeholders only once
            TextComponent component = new TextComponent(formatFor(senders.iterator().next(), keys, values));

            senders.forEach(sender -> {
                if (sender instanceof Player) {
                    // If the spigot() action-bar send throws ClassCastException, the component
                    // goes to the player's sendActionBar instead.
                    try {
                        ((Player) sender).spigot().sendMessage(ChatMessageType.ACTION_BAR, component);
                    } catch (ClassCastException e) {
                        ((Player) sender).sendActionBar(component);
                    }
                } else {
                    // Non-players receive the same component as a normal message.
                    sender.sendMessage(component);
                }
            });
        } else {
            // Per-receiver formatting goes through sendTo, so each player gets placeholders
            // resolved for themselves.
            senders.forEach(sender -> sendTo(sender, keys, values));
        }

        return null;
    }

    @Override
    public boolean isEnabled() {
        // A message switched off, or with empty text, is not sent.
        return super.isEnabled() && text.length() != 0;
    }

    protected String formatFor(CommandSender sender, String[] keys, String[] values) {
        String str;

        // Null keys leave the text as is; e.g. text "Tier %t%" with keys {"%t%"} and values {"2"}
        // gives "Tier 2" before placeholder parsing.
        if (keys == null) {
            str = text;
        } else {
            str = StringUtils.replaceEach(text, keys, values);
        }

        // Only players get placeholder parsing from PluginCore's parser.
        if (sender instanceof Player) {
            str = PluginCore.getInstance().getPlaceholderParser().replace((Player) sender, str);
        }

        return str;
    }
}
