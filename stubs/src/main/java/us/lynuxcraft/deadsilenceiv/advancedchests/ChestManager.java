// Stand-in for the AdvancedChests chest manager: advanced chests kept in memory by block position.
package us.lynuxcraft.deadsilenceiv.advancedchests;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

import us.lynuxcraft.deadsilenceiv.advancedchests.chest.AdvancedChest;
import us.lynuxcraft.deadsilenceiv.advancedchests.chest.ChestType;
import us.lynuxcraft.deadsilenceiv.advancedchests.events.ChestRemoveEvent;

public class ChestManager {

   private final Map<BlockKey, AdvancedChest> chests = new ConcurrentHashMap<>();

   /**
    * Null when no advanced chest stands at the location's block.
    */
   public AdvancedChest getAdvancedChest(Location location) {
      if (location == null || location.getWorld() == null) {
         return null;
      }

      return this.chests.get(new BlockKey(location));
   }

   public AdvancedChest createAdvancedChest(Location location, long capacity) {
      AdvancedChest chest = new AdvancedChest(location, new ChestType(capacity));
      this.chests.put(new BlockKey(location), chest);
      return chest;
   }

   /**
    * Fires ChestRemoveEvent first; a cancelled event keeps the chest.
    */
   public boolean removeAdvancedChest(Location location) {
      AdvancedChest chest = getAdvancedChest(location);
      if (chest == null) {
         return false;
      }

      ChestRemoveEvent event = new ChestRemoveEvent(chest);
      Bukkit.getPluginManager().callEvent(event);
      if (event.isCancelled()) {
         return false;
      }

      this.chests.remove(new BlockKey(location));
      return true;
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
