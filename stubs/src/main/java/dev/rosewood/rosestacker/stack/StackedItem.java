// Stand-in for the RoseStacker API (dev.rosewood.rosestacker.stack.StackedItem): the stack size one item entity stands for.
package dev.rosewood.rosestacker.stack;

public class StackedItem {

   private volatile int stackSize;

   public StackedItem(int stackSize) {
      this.stackSize = stackSize;
   }

   public int getStackSize() {
      return this.stackSize;
   }

   public void setStackSize(int size) {
      this.stackSize = size;
   }
}
