// Stand-in for the Bukkit API (org.bukkit.entity.Item): a dropped item; getItemStack() is the live stack.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.inventory.ItemStack;

public interface Item extends Entity {
   ItemStack getItemStack();

   void setItemStack(ItemStack stack);

   int getPickupDelay();

   void setPickupDelay(int delay);

   UUID getOwner();

   void setOwner(UUID owner);

   UUID getThrower();

   void setThrower(UUID uuid);
}
