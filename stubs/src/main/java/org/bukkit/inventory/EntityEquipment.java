// Stand-in for the Bukkit API (org.bukkit.inventory.EntityEquipment): what a mob holds and wears.
package org.bukkit.inventory;

import org.bukkit.entity.Entity;

public interface EntityEquipment {
   ItemStack getItemInMainHand();

   void setItemInMainHand(ItemStack item);

   ItemStack getItemInOffHand();

   ItemStack[] getArmorContents();

   void clear();

   Entity getHolder();
}
