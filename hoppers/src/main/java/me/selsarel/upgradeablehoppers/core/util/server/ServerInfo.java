/*
 * Holds the server's name and keeps a shared static copy of the Bukkit view distance, which every
 * new instance and every refresh() call reads again.
 */
package me.selsarel.upgradeablehoppers.core.util.server;

import org.bukkit.Bukkit;

/**
 * Facts about the running server.
 */
public class ServerInfo {
   /**
    * The server's view distance in chunks, read by refresh().
    */
   public static int viewDistance = Bukkit.getViewDistance();

   public String serverName;

   public ServerInfo(String serverName) {
      this.serverName = serverName;
      refresh();
   }

   public String getName() {
      return this.serverName;
   }

   public void refresh() {
      viewDistance = Bukkit.getViewDistance();
   }
}
