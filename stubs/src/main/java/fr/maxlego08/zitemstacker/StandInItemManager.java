// Stand-in for the zItemStacker item manager: amounts of tracked item entities kept in memory.
package fr.maxlego08.zitemstacker;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import fr.maxlego08.zitemstacker.api.Item;
import fr.maxlego08.zitemstacker.api.ItemManager;

public class StandInItemManager implements ItemManager {

   private final Map<org.bukkit.entity.Item, StackedEntity> items = new ConcurrentHashMap<>();

   /**
    * Entities removed from the world are forgotten.
    */
   @Override
   public Optional<Item> getItem(org.bukkit.entity.Item entity) {
      StackedEntity item = this.items.get(entity);
      if (item != null && !entity.isValid()) {
         this.items.remove(entity);
         return Optional.empty();
      }

      return Optional.ofNullable(item);
   }

   public Item track(org.bukkit.entity.Item entity, int amount) {
      StackedEntity item = new StackedEntity(entity, amount);
      this.items.put(entity, item);
      return item;
   }

   private static final class StackedEntity implements Item {
      private final org.bukkit.entity.Item entity;
      private volatile int amount;

      private StackedEntity(org.bukkit.entity.Item entity, int amount) {
         this.entity = entity;
         this.amount = amount;
      }

      @Override
      public int getAmount() {
         return this.amount;
      }

      @Override
      public void setAmount(int amount) {
         this.amount = amount;
      }

      @Override
      public org.bukkit.entity.Item toBukkitEntity() {
         return this.entity;
      }
   }
}
