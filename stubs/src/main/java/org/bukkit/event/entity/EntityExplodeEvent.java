// Stand-in for the Bukkit API (org.bukkit.event.entity.EntityExplodeEvent): an entity explodes; blockList() is mutable.
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityExplodeEvent extends EntityEvent implements Cancellable {
   private static final HandlerList handlers = new HandlerList();
   private final Location location;
   private final List<Block> blocks;
   private boolean cancel;

   /**
    * Bukkit's constructor also takes an explosion yield, read and changed with getYield and
    * setYield; this stub has no yield.
    */
   public EntityExplodeEvent(Entity what, Location location, List<Block> blocks) {
      super(what);
      this.location = location;
      this.blocks = blocks;
   }

   public Location getLocation() {
      return location;
   }

   public List<Block> blockList() {
      return blocks;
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
