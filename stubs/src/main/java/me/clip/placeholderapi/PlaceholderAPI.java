// Stand-in for the PlaceholderAPI plug-in's API (not a Bukkit type): its one called method, filling the player name placeholder.
package me.clip.placeholderapi;

import org.bukkit.OfflinePlayer;

public final class PlaceholderAPI {

   private PlaceholderAPI() {
   }

   public static String setPlaceholders(OfflinePlayer player, String text) {
      // Only %player_name% is filled; PlaceholderAPI fills every registered placeholder.
      return player == null ? text : text.replace("%player_name%", player.getName());
   }
}
