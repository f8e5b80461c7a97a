/*
 * Implementations get the player the text is meant for.
 */
package me.selsarel.upgradeablehoppers.core.message.placeholder;

import org.bukkit.entity.Player;

/**
 * Replaces outside placeholders in texts.
 */
public interface PlaceholderParser {

   String replace(Player player, String text);
}
