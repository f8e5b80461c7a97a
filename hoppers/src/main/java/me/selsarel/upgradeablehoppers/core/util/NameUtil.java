/*
 * Formats names for display and checks names typed by users against length, colour and space
 * rules. checkName returns a NameCheck, and its isInvalid both gives the answer and, when given a
 * player, sends them the rejection message with the visible-length limit.
 */
package me.selsarel.upgradeablehoppers.core.util;

import me.selsarel.upgradeablehoppers.core.player.HopperPlayer;

import org.bukkit.ChatColor;
import org.jetbrains.annotations.Nullable;

/**
 * Display and validation of names.
 */
public class NameUtil {

   public static String format(String name) {
      return TextKit.colorize(name);
   }

   /**
    * "PLAYER_LIST" gives "Player List".
    */
   public static String formatName(String name) {
      // Title case is applied before underscores become spaces, because toTitleCase splits words
      // at underscores.
      return TextKit.toTitleCase(name).replace('_', ' ');
   }

   public static String normalizeName(String name) {
      return TextKit.toEnumName(name);
   }

   /**
    * maxLength limits the name as typed, maxVisibleLength the name without its colour codes.
    */
   public static NameCheck checkName(String name, boolean allowColors, boolean allowSpaces, int maxLength, int maxVisibleLength) {
      // Blank names fail. The visible length is counted after colour codes are translated and
      // stripped, so "&aBob" is 5 characters as typed but 3 visible.
      boolean invalid = name.trim().isEmpty()
            || name.length() > maxLength
            || ChatColor.stripColor(TextKit.colorize(name)).length() > maxVisibleLength
            || (!allowColors && name.indexOf('&') != -1)
            || (!allowSpaces && name.indexOf(' ') != -1);
      // The message reports maxVisibleLength as the limit, not maxLength.
      return new NameCheck(invalid, maxVisibleLength);
   }

   public static class NameCheck {
      private final boolean invalid;
      private final int maxLength;

      private NameCheck(boolean invalid, int maxLength) {
         this.invalid = invalid;
         this.maxLength = maxLength;
      }

      /**
       * The user, when given, is told that the name was rejected.
       */
      public boolean isInvalid(@Nullable HopperPlayer user) {
         if (this.invalid && user != null) {
            user.sendMessage("general.invalid-name", new String[]{"{max}"}, new String[]{String.valueOf(this.maxLength)});
         }

         return this.invalid;
      }
   }
}
