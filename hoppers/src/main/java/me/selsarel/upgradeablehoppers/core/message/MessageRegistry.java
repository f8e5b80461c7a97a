/*
 * Ties a recipient to a language's MessageManager; keyed sends look the message up there and let
 * it format and send itself.
 */
package me.selsarel.upgradeablehoppers.core.message;

import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.language.MessageManager;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.Nullable;

/**
 * The messages of one recipient's language, plus raw sends. Without a recipient the keyed sends
 * do nothing.
 */
public class MessageRegistry {
   @Nullable
   private final CommandSender recipient;
   @Nullable
   private final MessageManager language;

   public MessageRegistry(@Nullable CommandSender recipient, @Nullable MessageManager language) {
      this.recipient = recipient;
      this.language = language;
   }

   /**
    * The default language, with no recipient.
    */
   public static MessageRegistry get() {
      return MessageManager.forSender(null);
   }

   public void send(CommandSender sender, String text) {
      // Sends the text as it is, without any language lookup, to any sender.
      sender.sendMessage(text);
   }

   @Nullable
   public Message getMessage(String key) {
      return this.language == null ? null : this.language.getMessage(key);
   }

   public void send(String key) {
      // keys is null and values an empty array.
      send(key, null);
   }

   public void send(String key, @Nullable String[] keys, @Nullable String... values) {
      if (this.recipient == null) {
         return;
      }

      Message message = getMessage(key);
      if (message == null) {
         // Logged on every send of that key; a registry without a language logs every key as
         // missing.
         PluginCore.logWarning("Missing message: " + key);
         return;
      }

      message.sendTo(this.recipient, keys, values);
   }
}
