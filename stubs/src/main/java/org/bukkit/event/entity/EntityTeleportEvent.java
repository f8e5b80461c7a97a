// Stand-in for the Bukkit API (org.bukkit.event.entity.EntityTeleportEvent): a non-player entity teleports.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityTeleportEvent extends EntityEvent implements Cancellable {
   private static final HandlerList handlers = new HandlerList();
   private Location from;
   private Location to;
   private boolean cancel;

   public EntityTeleportEvent(Entity what, Location from, Location to) {
      super(what);
      this.from = from;
      this.to = to;
   }

   /**
    * There are no setFrom or setTo methods here, unlike Bukkit, where a listener can change both
    * ends.
    */
   public Location getFrom() {
      return from;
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
}
