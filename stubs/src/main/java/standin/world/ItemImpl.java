// Stand-in for the server's dropped items (org.bukkit.entity.Item): getItemStack() is the live stack; the pickup delay
// counts down and the item despawns after 6000 ticks.
package standin.world;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public final class ItemImpl extends EntityImpl implements Item {
   private ItemStack stack;
   private int pickupDelay;

   ItemImpl(WorldImpl world, Location location, ItemStack stack) {
      super(world, location, EntityType.DROPPED_ITEM, UUID.randomUUID());
      this.stack = stack;
   }

   /**
    * Ageing, the pickup-delay countdown and despawning are all this tick does, so unlike on a
    * vanilla server, nearby dropped items of the same kind never merge into one stack.
    */
   @Override
   void tick() {
      super.tick();
      if (pickupDelay > 0 && pickupDelay != Short.MAX_VALUE) {
         pickupDelay--;
      }
      if (getTicksLived() >= 6000) {
         remove();
      }
   }

   @Override
   public ItemStack getItemStack() {
      return stack;
   }

   @Override
   public void setItemStack(ItemStack stack) {
      if (stack == null || stack.getType().isAir()) {
         throw new IllegalArgumentException("Cannot set an item entity to air");
      }
      this.stack = stack.clone();
   }

   @Override
   public int getPickupDelay() {
      return pickupDelay;
   }

   @Override
   public void setPickupDelay(int delay) {
      this.pickupDelay = Math.min(delay, Short.MAX_VALUE);
   }
}
