// Stand-in for the Bukkit API (org.bukkit.event.player.PlayerJoinEvent): a player joins the server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerJoinEvent extends PlayerEvent {
   private static final HandlerList handlers = new HandlerList();

   /**
    * Takes no join message, unlike Bukkit's constructor and getJoinMessage.
    */
   public PlayerJoinEvent(Player playerJoined) {
      super(playerJoined);
   }

   @Override
   public HandlerList getHandlers() {
      return handlers;
   }

   public static HandlerList getHandlerList() {
      return handlers;
   }
}
