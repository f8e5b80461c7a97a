// Stand-in for the Paper API (org.bukkit.event.entity.EntityDeathEvent, cancellable on Paper): a living entity dies.
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class EntityDeathEvent extends EntityEvent implements Cancellable {
   private static final HandlerList handlers = new HandlerList();
   private final List<ItemStack> drops;
   private int dropExp;
   private boolean cancel;

   public EntityDeathEvent(LivingEntity entity, List<ItemStack> drops, int droppedExp) {
      super(entity);
      this.drops = drops;
      this.dropExp = droppedExp;
   }

   @Override
   public LivingEntity getEntity() {
      return (LivingEntity) entity;
   }

   public List<ItemStack> getDrops() {
      return drops;
   }

   public int getDroppedExp() {
      return dropExp;
   }

   public void setDroppedExp(int exp) {
      this.dropExp = exp;
   }

   @Override
   public boolean isCancelled() {
      return cancel;
   }

   @Override
   public void setCancelled(boolean cancel) {
      this.cancel = cancel;
   }

   @Override
   public HandlerList getHandlers() {
      return handlers;
   }

   public static HandlerList getHandlerList() {
      return handlers;
   }
}
