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

   /**
    * Bukkit also takes a yield here, with getYield and setYield, but this stub has none.
    */
   public BlockExplodeEvent(Block what, List<Block> blocks) {
      super(what);
      this.blocks = blocks;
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
