// Stand-in for the Bukkit API (org.bukkit.event.player.PlayerTeleportEvent): a player teleports.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PlayerTeleportEvent extends PlayerEvent implements Cancellable {
   private static final HandlerList handlers = new HandlerList();
   private final Location to;
   private boolean cancel;

   /**
    * Keeps no from location or cause, unlike Bukkit, where the event extends PlayerMoveEvent.
    */
   public PlayerTeleportEvent(Player player, Location to) {
      super(player);
      this.to = to;
   }

   public Location getTo() {
      return to;
   }

   @Override
   public boolean isCancelled() {
      return cancel;
   }

   @Override
   public void setCancelled(boolean cancel) {
      this.cancel = cancel;
   }

   @Override
   public HandlerList getHandlers() {
      return handlers;
   }

   public static HandlerList getHandlerList() {
      return handlers;
   }

   public enum TeleportCause {
      ENDER_PEARL, COMMAND, PLUGIN, NETHER_PORTAL, END_PORTAL, SPECTATE, END_GATEWAY, CHORUS_FRUIT, DISMOUNT, EXIT_BED, UNKNOWN
   }
}
