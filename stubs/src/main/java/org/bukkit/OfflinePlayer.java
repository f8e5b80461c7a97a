// Stand-in for the Bukkit API (org.bukkit.OfflinePlayer): a player known by id, online or not.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
   UUID getUniqueId();

   String getName();

   boolean isOnline();

   long getFirstPlayed();
}
