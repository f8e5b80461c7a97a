/*
 * Implements PlaceholderParser by returning the given text for every player.
 */
package me.selsarel.upgradeablehoppers.core.message.placeholder;

import org.bukkit.entity.Player;

/**
 * Used while no placeholder plugin is hooked: there are no outside placeholders, so the text
 * stays as it is.
 */
public class DefaultPlaceholderParser implements PlaceholderParser {

   @Override
   public String replace(Player player, String text) {
      return text;
   }
}
