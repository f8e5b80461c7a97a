/*
 * Delegates to ItemStack.isSimilar, which compares type and meta but ignores the stack size.
 */
package me.selsarel.upgradeablehoppers.core.util;

import org.bukkit.inventory.ItemStack;

/**
 * Item equality for merging.
 */
public class ItemUtil {

   /**
    * The same item apart from the amount.
    */
   public static boolean isSimilar(ItemStack first, ItemStack second) {
      return first.isSimilar(second);
   }
}
