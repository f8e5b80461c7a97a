// Stand-in for the Bukkit API (org.bukkit.event.world.WorldUnloadEvent): a world is about to unload; cancelling keeps it.
package org.bukkit.event.world;

import org.bukkit.World;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class WorldUnloadEvent extends WorldEvent implements Cancellable {
   private static final HandlerList handlers = new HandlerList();
   private boolean cancel;

   public WorldUnloadEvent(World world) {
      super(world);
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
