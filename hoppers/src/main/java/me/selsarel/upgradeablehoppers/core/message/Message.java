/*
 * Abstract language message whose subclasses decide how text is built and delivered. The enabled
 * flag is fixed at construction, while formatPerReceiver can be changed at any time through its
 * setter. send and display forward their arguments unchanged to the abstract sendTo and
 * sendActionBarIndexed, so a subclass implements delivery once.
 */
package me.selsarel.upgradeablehoppers.core.message;

import java.util.Collection;

import me.selsarel.upgradeablehoppers.core.language.type.MessageType;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * One language message, shown in chat or on the action bar.
 */
public abstract class Message {
   /**
    * Final and set only in the constructor, so isEnabled gives the same answer for the message's
    * whole life.
    */
   private final boolean enabled;
   /**
    * Whether placeholders are resolved for each receiver, rather than once for all.
    */
   protected boolean formatPerReceiver;

   public Message(boolean enabled) {
      this.enabled = enabled;
   }

   public abstract String getText();

   public abstract MessageType getMessageType();

   public abstract boolean containsText(String s);

   public abstract String replaceText(@Nullable String[] keys, @Nullable String[] values);

   public abstract Object sendTo(CommandSender sender, String[] keys, String[] values);

   public abstract Object sendActionBarIndexed(Player player, String[] keys, String[] values, int totalSeconds, int progress, int index);

   public abstract Object sendActionBar(Player player, String[] keys, String[] values);

   public abstract Object sendToAll(Collection<? extends CommandSender> senders, @Nullable String[] keys, @Nullable String[] values);

   public boolean isEnabled() {
      return this.enabled;
   }

   public void setFormatPerReceiver(boolean formatPerReceiver) {
      this.formatPerReceiver = formatPerReceiver;
   }

   public Object send(CommandSender sender, String[] keys, String[] values) {
      return sendTo(sender, keys, values);
   }

   /**
    * The call in ChatInput.startTimer, display(player, null, null, 0, 60, 5), reaches
    * sendActionBarIndexed with the same six values.
    */
   public Object display(Player player, String[] keys, String[] values, int totalSeconds, int progress, int index) {
      return sendActionBarIndexed(player, keys, values, totalSeconds, progress, index);
   }
}
