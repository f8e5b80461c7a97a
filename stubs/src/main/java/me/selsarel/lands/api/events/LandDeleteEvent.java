// Stand-in for the Lands API (me.selsarel.lands.api.events.LandDeleteEvent): fired before a land is deleted with all its chunks.
package me.selsarel.lands.api.events;

import me.selsarel.lands.api.land.Land;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class LandDeleteEvent extends Event {

   private static final HandlerList handlers = new HandlerList();
   private final Land land;

   public LandDeleteEvent(Land land) {
      this.land = land;
   }

   public Land getLand() {
      return this.land;
   }

   @Override
   public HandlerList getHandlers() {
      return handlers;
   }

   public static HandlerList getHandlerList() {
      return handlers;
   }
}
