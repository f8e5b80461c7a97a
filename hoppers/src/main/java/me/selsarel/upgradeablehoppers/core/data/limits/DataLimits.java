/*
 * Stores the category limit in a static field shared by the whole plug-in, set through
 * setMaxCategories.
 */
package me.selsarel.upgradeablehoppers.core.data.limits;

/**
 * Size limits of the core's data.
 */
public class DataLimits {
   private static int maxCategories;

   public static void setMaxCategories(int maxCategories) {
      DataLimits.maxCategories = maxCategories;
   }
}
