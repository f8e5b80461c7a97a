// Stand-in for the Bukkit API (org.bukkit.inventory.PlayerInventory): storage 0-35, armour 36-39, off hand 40.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface PlayerInventory extends Inventory {
   ItemStack[] getArmorContents();

   ItemStack getItemInMainHand();

   void setItemInMainHand(ItemStack item);

   ItemStack getItemInOffHand();

   int getHeldItemSlot();

   void setHeldItemSlot(int slot);

   @Override
   HumanEntity getHolder();
}
