// Stand-in for the Bukkit API (org.bukkit.inventory.Inventory): slots of item stacks with the real stacking rules.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public interface Inventory extends Iterable<ItemStack> {
   int getSize();

   int getMaxStackSize();

   void setMaxStackSize(int size);

   ItemStack getItem(int index);

   void setItem(int index, ItemStack item);

   HashMap<Integer, ItemStack> addItem(ItemStack... items) throws IllegalArgumentException;

   HashMap<Integer, ItemStack> removeItem(ItemStack... items) throws IllegalArgumentException;

   ItemStack[] getContents();

   ItemStack[] getStorageContents();

   boolean contains(Material material);

   boolean contains(ItemStack item);

   boolean containsAtLeast(ItemStack item, int amount);

   HashMap<Integer, ? extends ItemStack> all(Material material);

   int first(Material material);

   int first(ItemStack item);

   int firstEmpty();

   boolean isEmpty();

   void clear(int index);

   void clear();

   List<HumanEntity> getViewers();

   InventoryType getType();

   InventoryHolder getHolder();

   Location getLocation();

   @Override
   ListIterator<ItemStack> iterator();
}
