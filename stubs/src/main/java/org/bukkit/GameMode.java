// Stand-in for the Bukkit API (org.bukkit.GameMode): the player's game mode.
package org.bukkit;

public enum GameMode {
   CREATIVE, SURVIVAL, ADVENTURE, SPECTATOR
}
