/*
 * Calls PlaceholderAPI's static setPlaceholders through reflection for each text.
 */
package me.selsarel.upgradeablehoppers.core.message.placeholder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Replaces placeholders through the PlaceholderAPI plugin, which is looked up at run time so the
 * plugin stays optional. The constructor throws when PlaceholderAPI is not present.
 */
public class PlaceholderApiParser implements PlaceholderParser {
   private final Method setPlaceholders;

   public PlaceholderApiParser() throws ClassNotFoundException, NoSuchMethodException {
      // The method is resolved once here, so a missing class or method shows when the parser is
      // built rather than on use.
      this.setPlaceholders = Class.forName("me.clip.placeholderapi.PlaceholderAPI").getMethod("setPlaceholders", OfflinePlayer.class, String.class);
   }

   @Override
   public String replace(Player player, String text) {
      try {
         // A null target invokes the static method, and the Player is passed as its OfflinePlayer
         // parameter; if the call fails, the text comes back unchanged.
         return (String) this.setPlaceholders.invoke(null, player, text);
      } catch (IllegalAccessException | InvocationTargetException e) {
         return text;
      }
   }
}
