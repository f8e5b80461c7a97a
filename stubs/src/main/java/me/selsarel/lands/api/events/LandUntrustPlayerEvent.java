// Stand-in for the Lands API (me.selsarel.lands.api.events.LandUntrustPlayerEvent): fired before a player loses trust in a land.
package me.selsarel.lands.api.events;

import java.util.UUID;

import me.selsarel.lands.api.land.Land;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class LandUntrustPlayerEvent extends Event {

   private static final HandlerList handlers = new HandlerList();
   private final Land land;
   private final UUID target;

   public LandUntrustPlayerEvent(Land land, UUID target) {
      this.land = land;
      this.target = target;
   }

   public Land getLand() {
      return this.land;
   }

   public UUID getTarget() {
      return this.target;
   }

   @Override
   public HandlerList getHandlers() {
      return handlers;
   }

   public static HandlerList getHandlerList() {
      return handlers;
   }
}
