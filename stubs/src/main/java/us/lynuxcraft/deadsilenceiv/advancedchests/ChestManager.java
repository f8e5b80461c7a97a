// Stand-in for the AdvancedChests chest manager: advanced chests kept in memory by block position.
package us.lynuxcraft.deadsilenceiv.advancedchests;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;

import us.lynuxcraft.deadsilenceiv.advancedchests.chest.AdvancedChest;
import us.lynuxcraft.deadsilenceiv.advancedchests.chest.ChestType;
import us.lynuxcraft.deadsilenceiv.advancedchests.events.ChestRemoveEvent;

public class ChestManager {

   private final Map<Block, AdvancedChest> chests = new ConcurrentHashMap<>();

   /**
    * Null when no advanced chest stands at the location's block.
    */
   public AdvancedChest getAdvancedChest(Location location) {
      if (location == null || location.getWorld() == null) {
         return null;
      }

      return this.chests.get(location.getBlock());
   }

   public AdvancedChest createAdvancedChest(Location location, long capacity) {
      AdvancedChest chest = new AdvancedChest(location, new ChestType(capacity));
      this.chests.put(location.getBlock(), chest);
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

      this.chests.remove(location.getBlock());
      return true;
   }
}
