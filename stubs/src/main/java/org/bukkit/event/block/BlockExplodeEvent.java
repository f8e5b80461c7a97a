// Stand-in for the Bukkit API (org.bukkit.event.block.BlockExplodeEvent): a block explodes; blockList() is mutable.
package org.bukkit.event.block;

import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class BlockExplodeEvent extends BlockEvent implements Cancellable {
   private static final HandlerList handlers = new HandlerList();
   private boolean cancel;
   private final List<Block> blocks;
   private float yield;

   public BlockExplodeEvent(Block what, List<Block> blocks, float yield) {
      super(what);
      this.blocks = blocks;
      this.yield = yield;
   }

   public List<Block> blockList() {
      return blocks;
   }

   public float getYield() {
      return yield;
   }

   public void setYield(float yield) {
      this.yield = yield;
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
