// Stand-in for the WildStacker API (com.bgsoftware.wildstacker.api.objects.StackedItem): the amount one item entity stands for.
package com.bgsoftware.wildstacker.api.objects;

import org.bukkit.entity.Item;

public class StackedItem {

   private final Item item;
   private volatile int stackAmount;

   public StackedItem(Item item, int stackAmount) {
      this.item = item;
      this.stackAmount = stackAmount;
   }

   public int getStackAmount() {
      return this.stackAmount;
   }

   /**
    * An amount below 1 removes the entity from the world.
    */
   public void setStackAmount(int stackAmount, boolean updateName) {
      // updateName is ignored here; WildStacker refreshes the stack's name when true.
      this.stackAmount = stackAmount;
      if (stackAmount < 1) {
         this.item.remove();
      }
   }
}
