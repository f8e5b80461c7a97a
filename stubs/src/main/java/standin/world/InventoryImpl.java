// Stand-in for the server's inventories (org.bukkit.inventory.Inventory): slots with the real stacking rules. getItem hands
// out the live stack in the slot, setItem stores a copy, addItem/removeItem return leftovers by argument index.
package standin.world;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.function.Supplier;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class InventoryImpl implements Inventory {
   private final InventoryType type;
   private final ItemStack[] items;
   private final String title;
   private final Supplier<InventoryHolder> holder;
   private final Supplier<Location> location;
   private final List<HumanEntity> viewers = new ArrayList<>();
   private int maxStackSize = 64;

   public InventoryImpl(InventoryType type, int size, String title, Supplier<InventoryHolder> holder, Supplier<Location> location) {
      this.type = type;
      this.items = new ItemStack[size];
      this.title = title == null ? type.getDefaultTitle() : title;
      this.holder = holder == null ? () -> null : holder;
      this.location = location == null ? () -> null : location;
   }

   public String getTitle() {
      return title;
   }

   /** The stack kept in a slot, null when empty; empty stacks left behind by callers are cleared here. */
   protected ItemStack raw(int index) {
      ItemStack stack = items[index];
      if (stack != null && (stack.getAmount() <= 0 || stack.getType().isAir())) {
         items[index] = null;
         return null;
      }
      return stack;
   }

   protected void store(int index, ItemStack stack) {
      items[index] = stack;
   }

   @Override
   public int getSize() {
      return items.length;
   }

   @Override
   public int getMaxStackSize() {
      return maxStackSize;
   }

   @Override
   public void setMaxStackSize(int size) {
      this.maxStackSize = size;
   }

   @Override
   public ItemStack getItem(int index) {
      return raw(index);
   }

   @Override
   public void setItem(int index, ItemStack item) {
      store(index, item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone());
   }

   private int maxFor(ItemStack item) {
      return Math.min(maxStackSize, item.getMaxStackSize());
   }

   private int firstPartial(ItemStack item) {
      for (int i = 0; i < getStorageSize(); i++) {
         ItemStack stack = raw(i);
         if (stack != null && stack.getAmount() < maxFor(stack) && stack.isSimilar(item)) {
            return i;
         }
      }
      return -1;
   }

   /** The slots addItem, removeItem, firstEmpty and getStorageContents work on. */
   protected int getStorageSize() {
      return getSize();
   }

   @Override
   public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
      HashMap<Integer, ItemStack> leftover = new HashMap<>();
      for (int i = 0; i < items.length; i++) {
         ItemStack item = items[i];
         if (item == null) {
            throw new IllegalArgumentException("ItemStack cannot be null");
         }
         while (true) {
            int partial = firstPartial(item);
            if (partial == -1) {
               int free = firstEmpty();
               if (free == -1) {
                  leftover.put(i, item);
                  break;
               }
               int max = maxFor(item);
               if (item.getAmount() > max) {
                  ItemStack stack = item.clone();
                  stack.setAmount(max);
                  setItem(free, stack);
                  item.setAmount(item.getAmount() - max);
               } else {
                  setItem(free, item);
                  break;
               }
            } else {
               ItemStack partialItem = raw(partial);
               int amount = item.getAmount();
               int partialAmount = partialItem.getAmount();
               int max = maxFor(partialItem);
               if (amount + partialAmount <= max) {
                  partialItem.setAmount(amount + partialAmount);
                  break;
               }
               partialItem.setAmount(max);
               item.setAmount(amount + partialAmount - max);
            }
         }
      }
      return leftover;
   }

   @Override
   public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
      HashMap<Integer, ItemStack> leftover = new HashMap<>();
      for (int i = 0; i < items.length; i++) {
         ItemStack item = items[i];
         if (item == null) {
            throw new IllegalArgumentException("ItemStack cannot be null");
         }
         int toDelete = item.getAmount();
         while (toDelete > 0) {
            int first = firstSimilar(item);
            if (first == -1) {
               item.setAmount(toDelete);
               leftover.put(i, item);
               break;
            }
            ItemStack stack = raw(first);
            int amount = stack.getAmount();
            if (amount <= toDelete) {
               toDelete -= amount;
               clear(first);
            } else {
               stack.setAmount(amount - toDelete);
               toDelete = 0;
            }
         }
      }
      return leftover;
   }

   private int firstSimilar(ItemStack item) {
      for (int i = 0; i < getStorageSize(); i++) {
         ItemStack stack = raw(i);
         if (stack != null && stack.isSimilar(item)) {
            return i;
         }
      }
      return -1;
   }

   @Override
   public ItemStack[] getContents() {
      ItemStack[] contents = new ItemStack[getSize()];
      for (int i = 0; i < contents.length; i++) {
         contents[i] = raw(i);
      }
      return contents;
   }

   @Override
   public ItemStack[] getStorageContents() {
      ItemStack[] contents = new ItemStack[getStorageSize()];
      for (int i = 0; i < contents.length; i++) {
         contents[i] = raw(i);
      }
      return contents;
   }

   /**
    * A null material matches no slot here, so contains gives false, first gives -1 and all gives
    * an empty map, unlike CraftBukkit's inventories, which throw IllegalArgumentException for a
    * null material.
    */
   @Override
   public boolean contains(Material material) {
      return first(material) != -1;
   }

   @Override
   public boolean contains(ItemStack item) {
      return item != null && first(item) != -1;
   }

   @Override
   public boolean containsAtLeast(ItemStack item, int amount) {
      if (item == null) {
         return false;
      }
      if (amount <= 0) {
         return true;
      }
      for (int i = 0; i < getSize(); i++) {
         ItemStack stack = raw(i);
         if (stack != null && stack.isSimilar(item) && (amount -= stack.getAmount()) <= 0) {
            return true;
         }
      }
      return false;
   }

   @Override
   public HashMap<Integer, ItemStack> all(Material material) {
      HashMap<Integer, ItemStack> slots = new HashMap<>();
      for (int i = 0; i < getSize(); i++) {
         ItemStack stack = raw(i);
         if (stack != null && stack.getType() == material) {
            slots.put(i, stack);
         }
      }
      return slots;
   }

   @Override
   public int first(Material material) {
      for (int i = 0; i < getSize(); i++) {
         ItemStack stack = raw(i);
         if (stack != null && stack.getType() == material) {
            return i;
         }
      }
      return -1;
   }

   @Override
   public int first(ItemStack item) {
      for (int i = 0; i < getSize(); i++) {
         ItemStack stack = raw(i);
         if (stack != null && stack.equals(item)) {
            return i;
         }
      }
      return -1;
   }

   @Override
   public int firstEmpty() {
      for (int i = 0; i < getStorageSize(); i++) {
         if (raw(i) == null) {
            return i;
         }
      }
      return -1;
   }

   @Override
   public boolean isEmpty() {
      for (int i = 0; i < getSize(); i++) {
         if (raw(i) != null) {
            return false;
         }
      }
      return true;
   }

   @Override
   public void clear(int index) {
      store(index, null);
   }

   @Override
   public void clear() {
      for (int i = 0; i < getSize(); i++) {
         clear(i);
      }
   }

   @Override
   public List<HumanEntity> getViewers() {
      return new ArrayList<>(viewers);
   }

   void addViewer(HumanEntity viewer) {
      if (!viewers.contains(viewer)) {
         viewers.add(viewer);
      }
   }

   void removeViewer(HumanEntity viewer) {
      viewers.remove(viewer);
   }

   @Override
   public InventoryType getType() {
      return type;
   }

   @Override
   public InventoryHolder getHolder() {
      return holder.get();
   }

   @Override
   public Location getLocation() {
      return location.get();
   }

   @Override
   public ListIterator<ItemStack> iterator() {
      return new AbstractList<ItemStack>() {
         @Override
         public ItemStack get(int index) {
            return getItem(index);
         }

         @Override
         public ItemStack set(int index, ItemStack element) {
            ItemStack old = getItem(index);
            setItem(index, element);
            return old;
         }

         @Override
         public int size() {
            return getSize();
         }
      }.listIterator();
   }

   @Override
   public String toString() {
      return "Inventory{" + type + ", " + java.util.Arrays.toString(getContents()) + "}";
   }
}
