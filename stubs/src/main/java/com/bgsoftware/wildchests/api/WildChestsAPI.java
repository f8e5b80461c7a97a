// Stand-in for the WildChests API (com.bgsoftware.wildchests.api.WildChestsAPI): chests kept in memory by block position.
package com.bgsoftware.wildchests.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.bgsoftware.wildchests.api.objects.chests.Chest;

import org.bukkit.Location;
import org.bukkit.block.Block;

public final class WildChestsAPI {

   private static final Map<Block, Chest> chests = new ConcurrentHashMap<>();

   private WildChestsAPI() {
   }

   /**
    * Null when no WildChests chest stands at the location's block.
    */
   public static Chest getChest(Location location) {
      if (location == null || location.getWorld() == null) {
         return null;
      }

      return chests.get(location.getBlock());
   }

   public static Chest placeChest(Location location, int size) {
      Chest chest = new Chest(size);
      chests.put(location.getBlock(), chest);
      return chest;
   }
}
