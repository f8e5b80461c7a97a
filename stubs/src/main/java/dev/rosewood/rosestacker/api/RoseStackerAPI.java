// Stand-in for the RoseStacker API (dev.rosewood.rosestacker.api.RoseStackerAPI): a singleton mapping item entities to stack sizes.
package dev.rosewood.rosestacker.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dev.rosewood.rosestacker.stack.StackedItem;

import org.bukkit.entity.Item;

public final class RoseStackerAPI {

   private static final RoseStackerAPI INSTANCE = new RoseStackerAPI();

   private final Map<Item, StackedItem> stackedItems = new ConcurrentHashMap<>();

   private RoseStackerAPI() {
   }

   public static RoseStackerAPI getInstance() {
      return INSTANCE;
   }

   /**
    * Null when the entity is not stacked by RoseStacker.
    */
   public StackedItem getStackedItem(Item item) {
      return this.stackedItems.get(item);
   }

   public StackedItem createStackedItem(Item item, int stackSize) {
      StackedItem stackedItem = new StackedItem(stackSize);
      this.stackedItems.put(item, stackedItem);
      return stackedItem;
   }
}
