// Stand-in for the AdvancedChests API (...sessions.requests.DispenseRequest): takes a set amount of one item kind out of a chest.
package us.lynuxcraft.deadsilenceiv.advancedchests.services.chest.dispenser.sessions.requests;

import org.bukkit.inventory.ItemStack;

import us.lynuxcraft.deadsilenceiv.advancedchests.chest.AdvancedChest;

public class DispenseRequest {

   private final AdvancedChest chest;
   private final ItemStack itemStack;
   private long amountToDispense;

   public DispenseRequest(AdvancedChest chest, ItemStack itemStack) {
      this.chest = chest;
      this.itemStack = itemStack;
   }

   /**
    * A one-item template of the kind.
    */
   public ItemStack getItemStack() {
      return this.itemStack;
   }

   /**
    * The amount of this kind the chest holds now.
    */
   public long getItemAmount() {
      return this.chest.getAmount(this.itemStack);
   }

   public void setAmountToDispense(long amount) {
      this.amountToDispense = amount;
   }

   /**
    * Removes the set amount (at most what is stored) and returns how many items left the chest.
    */
   public long process() {
      long removed = this.chest.remove(this.itemStack, this.amountToDispense);
      this.amountToDispense = 0;
      return removed;
   }
}
