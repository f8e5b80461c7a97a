// Stand-in for the RoseStacker API (dev.rosewood.rosestacker.stack.StackedItem): the stack size one item entity stands for.
package dev.rosewood.rosestacker.stack;

import org.bukkit.entity.Item;

public class StackedItem {

   private final Item item;
   private volatile int stackSize;

   public StackedItem(Item item, int stackSize) {
      this.item = item;
      this.stackSize = stackSize;
   }

   public Item getItem() {
      return this.item;
   }

   public int getStackSize() {
      return this.stackSize;
   }

   public void setStackSize(int size) {
      this.stackSize = size;
   }
}
