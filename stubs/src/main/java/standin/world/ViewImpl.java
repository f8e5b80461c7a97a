// Stand-in for the server's open screens (org.bukkit.inventory.InventoryView): a top inventory over the player's own.
package standin.world;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public final class ViewImpl extends InventoryView {
   private final Inventory top;
   private final Inventory bottom;
   private final HumanEntity player;
   private String title;

   ViewImpl(Inventory top, Inventory bottom, HumanEntity player, String title) {
      this.top = top;
      this.bottom = bottom;
      this.player = player;
      this.title = title;
   }

   @Override
   public Inventory getTopInventory() {
      return top;
   }

   @Override
   public Inventory getBottomInventory() {
      return bottom;
   }

   @Override
   public HumanEntity getPlayer() {
      return player;
   }

   @Override
   public String getTitle() {
      return title;
   }

   @Override
   public void setTitle(String title) {
      this.title = title;
   }
}
