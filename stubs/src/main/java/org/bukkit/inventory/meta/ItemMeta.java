// Stand-in for the Bukkit API (org.bukkit.inventory.meta.ItemMeta): name, lore, flags and custom data of an item.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Set;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataHolder;

public interface ItemMeta extends Cloneable, PersistentDataHolder {
   boolean hasDisplayName();

   String getDisplayName();

   void setDisplayName(String name);

   boolean hasLore();

   List<String> getLore();

   void setLore(List<String> lore);

   boolean hasCustomModelData();

   int getCustomModelData();

   void setCustomModelData(Integer data);

   void addItemFlags(ItemFlag... itemFlags);

   Set<ItemFlag> getItemFlags();

   boolean isUnbreakable();

   void setUnbreakable(boolean unbreakable);

   ItemMeta clone();
}
