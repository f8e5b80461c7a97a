// Stand-in for the WildChests API (com.bgsoftware.wildchests.api.WildChestsAPI): chests kept in memory by block position.
package com.bgsoftware.wildchests.api;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import com.bgsoftware.wildchests.api.objects.chests.Chest;

import org.bukkit.Location;
import org.bukkit.World;

public final class WildChestsAPI {

   private static final Map<BlockKey, Chest> chests = new ConcurrentHashMap<>();

   private WildChestsAPI() {
   }

   /**
    * Null when no WildChests chest stands at the location's block.
    */
   public static Chest getChest(Location location) {
      if (location == null || location.getWorld() == null) {
         return null;
      }

      return chests.get(new BlockKey(location));
   }

   public static Chest placeChest(Location location, int size) {
      Chest chest = new Chest(location, size);
      chests.put(new BlockKey(location), chest);
      return chest;
   }

   public static void removeChest(Location location) {
      chests.remove(new BlockKey(location));
   }

   private static final class BlockKey {
      private final World world;
      private final int x;
      private final int y;
      private final int z;

      private BlockKey(Location location) {
         this.world = location.getWorld();
         this.x = location.getBlockX();
         this.y = location.getBlockY();
         this.z = location.getBlockZ();
      }

      @Override
      public boolean equals(Object o) {
         if (!(o instanceof BlockKey)) {
            return false;
         }

         BlockKey other = (BlockKey) o;
         return this.x == other.x && this.y == other.y && this.z == other.z && Objects.equals(this.world, other.world);
      }

      @Override
      public int hashCode() {
         return Objects.hash(this.world, this.x, this.y, this.z);
      }
   }
}
