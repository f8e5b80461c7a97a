// Stand-in for the AdvancedChests API (us.lynuxcraft.deadsilenceiv.advancedchests.AdvancedChestsAPI): entry point to the chest manager.
package us.lynuxcraft.deadsilenceiv.advancedchests;

public final class AdvancedChestsAPI {

   private static final ChestManager chestManager = new ChestManager();

   private AdvancedChestsAPI() {
   }

   public static ChestManager getChestManager() {
      return chestManager;
   }
}
