// Stand-in for the AdvancedChests chest type: its capacity in items and its dispenser service.
package us.lynuxcraft.deadsilenceiv.advancedchests.chest;

import us.lynuxcraft.deadsilenceiv.advancedchests.services.chest.dispenser.DispenserService;

public class ChestType {

   private final long capacity;
   private final DispenserService dispenserService = new DispenserService();

   public ChestType(long capacity) {
      this.capacity = capacity;
   }

   public long getCapacity() {
      return this.capacity;
   }

   public DispenserService getDispenserService() {
      return this.dispenserService;
   }
}
