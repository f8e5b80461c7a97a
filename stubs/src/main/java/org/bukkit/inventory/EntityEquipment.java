// Stand-in for the Bukkit API (org.bukkit.inventory.EntityEquipment): what a mob holds and wears.
package org.bukkit.inventory;

import org.bukkit.entity.Entity;

public interface EntityEquipment {
   ItemStack getItemInMainHand();

   void setItemInMainHand(ItemStack item);

   ItemStack getItemInOffHand();

   void setItemInOffHand(ItemStack item);

   ItemStack[] getArmorContents();

   void setArmorContents(ItemStack[] items);

   void clear();

   Entity getHolder();
}
