// Stand-in for the Bukkit API (org.bukkit.event.world.ChunkLoadEvent): a chunk is loaded.
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.event.HandlerList;

public class ChunkLoadEvent extends ChunkEvent {
   private static final HandlerList handlers = new HandlerList();

   /**
    * There is no new-chunk flag here, unlike Bukkit's isNewChunk.
    */
   public ChunkLoadEvent(Chunk chunk) {
      super(chunk);
   }

   @Override
   public HandlerList getHandlers() {
      return handlers;
   }

   public static HandlerList getHandlerList() {
      return handlers;
   }
}
