// Stand-in for the AdvancedChests dispenser service: puts items into an advanced chest and hands them out again.
package us.lynuxcraft.deadsilenceiv.advancedchests.services.chest.dispenser;

import org.bukkit.inventory.ItemStack;

import us.lynuxcraft.deadsilenceiv.advancedchests.chest.AdvancedChest;
import us.lynuxcraft.deadsilenceiv.advancedchests.services.chest.dispenser.sessions.DispenseSession;

public class DispenserService {

   /**
    * True when the whole stack was stored.
    */
   public boolean dispenseItemToChest(AdvancedChest chest, ItemStack item) {
      return chest.add(item, item.getAmount());
   }

   public DispenseSession newDispenseSession(AdvancedChest chest) {
      return new DispenseSession(chest);
   }
}
