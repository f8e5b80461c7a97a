// Stand-in for the Bukkit API (org.bukkit.event.player.PlayerTeleportEvent): a player teleports.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PlayerTeleportEvent extends PlayerEvent implements Cancellable {
   private static final HandlerList handlers = new HandlerList();
   private final TeleportCause cause;
   private Location from;
   private Location to;
   private boolean cancel;

   public PlayerTeleportEvent(Player player, Location from, Location to) {
      this(player, from, to, TeleportCause.UNKNOWN);
   }

   public PlayerTeleportEvent(Player player, Location from, Location to, TeleportCause cause) {
      super(player);
      this.from = from;
      this.to = to;
      this.cause = cause;
   }

   public TeleportCause getCause() {
      return cause;
   }

   public Location getFrom() {
      return from;
   }

   public void setFrom(Location from) {
      this.from = from;
   }

   public Location getTo() {
      return to;
   }

   public void setTo(Location to) {
      this.to = to;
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
