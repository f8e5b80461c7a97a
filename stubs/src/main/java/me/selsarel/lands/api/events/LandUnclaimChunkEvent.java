// Stand-in for the Lands API (me.selsarel.lands.api.events.LandUnclaimChunkEvent): fired before a land gives up one chunk.
package me.selsarel.lands.api.events;

import me.selsarel.lands.api.land.Land;

import org.bukkit.World;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class LandUnclaimChunkEvent extends Event {

   private static final HandlerList handlers = new HandlerList();
   private final Land land;
   private final World world;
   private final int x;
   private final int z;

   public LandUnclaimChunkEvent(Land land, World world, int x, int z) {
      this.land = land;
      this.world = world;
      this.x = x;
      this.z = z;
   }

   public Land getLand() {
      return this.land;
   }

   public World getWorld() {
      return this.world;
   }

   public int getX() {
      return this.x;
   }

   public int getZ() {
      return this.z;
   }

   @Override
   public HandlerList getHandlers() {
      return handlers;
   }

   public static HandlerList getHandlerList() {
      return handlers;
   }
}
