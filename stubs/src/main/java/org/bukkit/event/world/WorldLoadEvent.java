// Stand-in for the Bukkit API (org.bukkit.event.world.WorldLoadEvent): a world is loaded.
package org.bukkit.event.world;

import org.bukkit.World;
import org.bukkit.event.HandlerList;

public class WorldLoadEvent extends WorldEvent {
   private static final HandlerList handlers = new HandlerList();

   public WorldLoadEvent(World world) {
      super(world);
   }

   @Override
   public HandlerList getHandlers() {
      return handlers;
   }

   public static HandlerList getHandlerList() {
      return handlers;
   }
}
