// Stand-in for the Bukkit API (org.bukkit.inventory.ItemStack): a material, an amount and optional meta.
// getItemMeta() hands out a copy; only setItemMeta() changes the stack's meta.
package org.bukkit.inventory;

import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import standin.world.ItemMetaImpl;

public class ItemStack implements Cloneable {
   private Material type;
   private int amount;
   private ItemMetaImpl meta;

   public ItemStack(Material type) {
      this(type, 1);
   }

   public ItemStack(Material type, int amount) {
      if (type == null) {
         throw new IllegalArgumentException("Material cannot be null");
      }
      this.type = type;
      this.amount = amount;
   }

   public ItemStack(ItemStack stack) {
      if (stack == null) {
         throw new IllegalArgumentException("Cannot copy null stack");
      }
      this.type = stack.getType();
      this.amount = stack.getAmount();
      this.meta = stack.meta == null ? null : stack.meta.clone();
   }

   public Material getType() {
      return type;
   }

   public int getAmount() {
      return amount;
   }

   public void setAmount(int amount) {
      this.amount = amount;
   }

   public int getMaxStackSize() {
      return type.getMaxStackSize();
   }

   public boolean hasItemMeta() {
      return meta != null && !meta.isEmpty();
   }

   public ItemMeta getItemMeta() {
      if (type.isAir()) {
         return null;
      }
      return meta == null ? ItemMetaImpl.create(type) : meta.clone();
   }

   public boolean setItemMeta(ItemMeta itemMeta) {
      if (itemMeta == null) {
         meta = null;
         return true;
      }
      if (!(itemMeta instanceof ItemMetaImpl impl)) {
         throw new IllegalArgumentException("Unknown meta: " + itemMeta.getClass());
      }
      if (type.isAir()) {
         return false;
      }
      meta = ItemMetaImpl.convert(impl, type);
      return true;
   }

   public boolean isSimilar(ItemStack stack) {
      if (stack == null) {
         return false;
      }
      if (stack == this) {
         return true;
      }
      return type == stack.type && (hasItemMeta() ? stack.hasItemMeta() && meta.equals(stack.meta) : !stack.hasItemMeta());
   }

   @Override
   public boolean equals(Object obj) {
      return obj instanceof ItemStack stack && amount == stack.amount && isSimilar(stack);
   }

   @Override
   public int hashCode() {
      return Objects.hash(type, amount, hasItemMeta() ? meta : null);
   }

   @Override
   public ItemStack clone() {
      try {
         ItemStack copy = (ItemStack) super.clone();
         copy.meta = meta == null ? null : meta.clone();
         return copy;
      } catch (CloneNotSupportedException e) {
         throw new Error(e);
      }
   }

   @Override
   public String toString() {
      return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
   }
}
