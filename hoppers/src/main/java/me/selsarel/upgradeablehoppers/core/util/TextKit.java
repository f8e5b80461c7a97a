/*
 * String helpers: case changes in the root locale, key and enum-name normalisation, '&' colour
 * translation, optional placeholder replacement, and quoting for DecimalFormat patterns.
 */
package me.selsarel.upgradeablehoppers.core.util;

import java.util.Locale;

import me.selsarel.upgradeablehoppers.core.PluginCore;

import org.apache.commons.lang.WordUtils;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Text case, key and colour helpers.
 */
public class TextKit {

   /**
    * A lower-case key: spaces become underscores, and only a-z, 0-9, "_" and "-" are kept.
    */
   public static String toKey(String text) {
      // Example: " Iron Ingot!" is trimmed and lowered to "iron ingot!", becomes "iron_ingot!",
      // and loses the "!" to give "iron_ingot".
      return toLowerCase(text.trim()).replace(' ', '_').replaceAll("[^a-z0-9_-]", "");
   }

   /**
    * The enum constant form of a name: upper case, with spaces and hyphens as underscores.
    */
   public static String toEnumName(String text) {
      // Other characters are kept, so "light-blue dye" gives "LIGHT_BLUE_DYE".
      return toUpperCase(text.trim()).replace(' ', '_').replace('-', '_');
   }

   /**
    * Translates "&" colour codes.
    */
   public static String colorize(String text) {
      return ChatColor.translateAlternateColorCodes('&', text);
   }

   public static String format(String text) {
      return colorize(text);
   }

   /**
    * Outside placeholders of the player are replaced before the colours.
    */
   public static String format(Player player, String text) {
      // Placeholder values may themselves contain '&' codes, and those are translated too.
      return colorize(PluginCore.getInstance().getPlaceholderParser().replace(player, text));
   }

   /**
    * "IRON_INGOT" gives "Iron_Ingot"; words are split at spaces and underscores.
    */
   public static String toTitleCase(String text) {
      return WordUtils.capitalizeFully(text, new char[]{' ', '_'});
   }

   /**
    * Quotes the letters before and after the number part of a DecimalFormat pattern, so that
    * text such as "# Emerald(s)" is not read as pattern symbols.
    */
   public static String sanitizePattern(String pattern) {
      int start = -1;
      int end = -1;
      // start and end mark the first and last '#' or '0'. Anything between them, such as "," or
      // ".", stays as pattern text.
      for (int i = 0; i < pattern.length(); i++) {
         char c = pattern.charAt(i);
         if (c == '#' || c == '0') {
            if (start == -1) {
               start = i;
            }
            end = i;
         }
      }

      if (start == -1) {
         return pattern;
      }

      // For "# Emerald(s)" the number part is "#", the prefix is empty, and the suffix becomes "
      // 'Emerald'('s')".
      return quoteLetters(pattern.substring(0, start)) + pattern.substring(start, end + 1) + quoteLetters(pattern.substring(end + 1));
   }

   private static String quoteLetters(String text) {
      StringBuilder builder = new StringBuilder();
      boolean quoted = false;
      for (char c : text.toCharArray()) {
         // An apostrophe counts as text to quote and is doubled, because DecimalFormat reads '' as
         // one literal apostrophe.
         boolean letter = Character.isLetter(c) || c == '\'';
         if (letter != quoted) {
            builder.append('\'');
            quoted = letter;
         }
         builder.append(c == '\'' ? "''" : String.valueOf(c));
      }

      if (quoted) {
         builder.append('\'');
      }

      return builder.toString();
   }

   public static String toUpperCase(String text) {
      // Locale.ROOT keeps results the same on any server locale; under Turkish rules "i" would not
      // become "I".
      return text.toUpperCase(Locale.ROOT);
   }

   public static String toLowerCase(String text) {
      return text.toLowerCase(Locale.ROOT);
   }
}
