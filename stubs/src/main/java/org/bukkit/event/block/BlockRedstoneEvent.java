// Stand-in for the Bukkit API (org.bukkit.event.block.BlockRedstoneEvent): the redstone current of a block changes.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.HandlerList;

public class BlockRedstoneEvent extends BlockEvent {
   private static final HandlerList handlers = new HandlerList();
   private final int oldCurrent;
   private int newCurrent;

   public BlockRedstoneEvent(Block block, int oldCurrent, int newCurrent) {
      super(block);
      this.oldCurrent = oldCurrent;
      this.newCurrent = newCurrent;
   }

   public int getOldCurrent() {
      return oldCurrent;
   }

   /**
    * Bukkit adds setNewCurrent so handlers can change the current, but no setter exists here.
    */
   public int getNewCurrent() {
      return newCurrent;
   }

   @Override
   public HandlerList getHandlers() {
      return handlers;
   }

   public static HandlerList getHandlerList() {
      return handlers;
   }
}
