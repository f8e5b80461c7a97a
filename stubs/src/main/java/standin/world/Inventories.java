// Stand-in for the server's special inventories: furnace, brewing stand, crafting grid, player and double chest.
package standin.world;

import java.util.function.Supplier;
import org.bukkit.Location;
import org.bukkit.block.BrewingStand;
import org.bukkit.block.DoubleChest;
import org.bukkit.block.Furnace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.Recipe;

final class Inventories {
   private Inventories() {
   }

   static final class Furnaces extends InventoryImpl implements FurnaceInventory {
      Furnaces(InventoryType type, Supplier<InventoryHolder> holder, Supplier<Location> location) {
         super(type, 3, null, holder, location);
      }

      @Override
      public ItemStack getResult() {
         return getItem(2);
      }

      @Override
      public Furnace getHolder() {
         return (Furnace) super.getHolder();
      }
   }

   static final class Brewer extends InventoryImpl implements BrewerInventory {
      Brewer(Supplier<InventoryHolder> holder, Supplier<Location> location) {
         super(InventoryType.BREWING, 5, null, holder, location);
      }

      @Override
      public BrewingStand getHolder() {
         return (BrewingStand) super.getHolder();
      }
   }

   /** Slot 0 is the result, the rest the grid (4 for a player's own grid, 9 for a crafting table). */
   static final class Crafting extends InventoryImpl implements CraftingInventory {
      private Recipe recipe;

      Crafting(InventoryType type, Supplier<InventoryHolder> holder) {
         super(type, type == InventoryType.CRAFTING ? 5 : 10, null, holder, null);
      }

      @Override
      public ItemStack getResult() {
         return getItem(0);
      }

      @Override
      public void setResult(ItemStack newResult) {
         setItem(0, newResult);
      }

      /**
       * This stays null until it is set from within this package; the server reports the recipe
       * that matches the current grid.
       */
      @Override
      public Recipe getRecipe() {
         return recipe;
      }

      void setRecipe(Recipe recipe) {
         this.recipe = recipe;
      }
   }

   /** Storage 0-35 (hot bar 0-8), armour 36-39 (boots to helmet), off hand 40; also the player's equipment. */
   static final class PlayerInv extends InventoryImpl implements PlayerInventory, EntityEquipment {
      private final HumanEntity owner;
      private int heldSlot;

      PlayerInv(HumanEntity owner) {
         super(InventoryType.PLAYER, 41, null, () -> (InventoryHolder) owner, owner::getLocation);
         this.owner = owner;
      }

      @Override
      protected int getStorageSize() {
         return 36;
      }

      @Override
      public ItemStack[] getArmorContents() {
         return new ItemStack[]{getItem(36), getItem(37), getItem(38), getItem(39)};
      }

      @Override
      public ItemStack getItemInMainHand() {
         ItemStack stack = getItem(heldSlot);
         return stack == null ? new ItemStack(org.bukkit.Material.AIR, 0) : stack;
      }

      @Override
      public void setItemInMainHand(ItemStack item) {
         setItem(heldSlot, item);
      }

      @Override
      public ItemStack getItemInOffHand() {
         ItemStack stack = getItem(40);
         return stack == null ? new ItemStack(org.bukkit.Material.AIR, 0) : stack;
      }

      @Override
      public int getHeldItemSlot() {
         return heldSlot;
      }

      @Override
      public void setHeldItemSlot(int slot) {
         if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
         }
         heldSlot = slot;
      }

      @Override
      public HumanEntity getHolder() {
         return owner;
      }
   }

   /** Slots 0-26 are the left half's own inventory, 27-53 the right half's. */
   static final class DoubleChestImpl extends InventoryImpl implements DoubleChestInventory {
      private final InventoryImpl left;
      private final InventoryImpl right;

      DoubleChestImpl(InventoryImpl left, InventoryImpl right) {
         super(InventoryType.CHEST, left.getSize() + right.getSize(), "Large Chest", null, null);
         this.left = left;
         this.right = right;
      }

      @Override
      protected ItemStack raw(int index) {
         return index < left.getSize() ? left.raw(index) : right.raw(index - left.getSize());
      }

      @Override
      protected void store(int index, ItemStack stack) {
         if (index < left.getSize()) {
            left.store(index, stack);
         } else {
            right.store(index - left.getSize(), stack);
         }
      }

      @Override
      public InventoryImpl getLeftSide() {
         return left;
      }

      @Override
      public InventoryImpl getRightSide() {
         return right;
      }

      @Override
      public DoubleChest getHolder() {
         return new DoubleChest(this);
      }

      @Override
      public Location getLocation() {
         return left.getLocation().add(right.getLocation()).multiply(0.5);
      }
   }

   /** The equipment of a mob or other living entity that is not a player. */
   static final class Equipment implements EntityEquipment {
      private final Entity holder;
      private ItemStack mainHand;
      private ItemStack offHand;
      private ItemStack[] armor = new ItemStack[4];

      Equipment(Entity holder) {
         this.holder = holder;
      }

      private static ItemStack orAir(ItemStack stack) {
         return stack == null ? new ItemStack(org.bukkit.Material.AIR, 0) : stack;
      }

      private static ItemStack copy(ItemStack stack) {
         return stack == null || stack.getType().isAir() ? null : stack.clone();
      }

      @Override
      public ItemStack getItemInMainHand() {
         return orAir(mainHand);
      }

      @Override
      public void setItemInMainHand(ItemStack item) {
         mainHand = copy(item);
      }

      @Override
      public ItemStack getItemInOffHand() {
         return orAir(offHand);
      }

      @Override
      public ItemStack[] getArmorContents() {
         ItemStack[] copy = new ItemStack[4];
         for (int i = 0; i < 4; i++) {
            copy[i] = orAir(armor[i]);
         }
         return copy;
      }

      @Override
      public void clear() {
         mainHand = null;
         offHand = null;
         armor = new ItemStack[4];
      }

      @Override
      public Entity getHolder() {
         return holder;
      }
   }
}
