// Stand-in for the WildStacker API (com.bgsoftware.wildstacker.api.WildStackerAPI): every item entity has a stack amount, kept in memory.
package com.bgsoftware.wildstacker.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.bgsoftware.wildstacker.api.objects.StackedItem;

import org.bukkit.entity.Item;

public final class WildStackerAPI {

   private static final Map<Item, StackedItem> stackedItems = new ConcurrentHashMap<>();

   private WildStackerAPI() {
   }

   /**
    * An entity seen for the first time starts with the amount of its item stack.
    */
   public static StackedItem getStackedItem(Item item) {
      return stackedItems.computeIfAbsent(item, entity -> new StackedItem(entity, entity.getItemStack().getAmount()));
   }
}
