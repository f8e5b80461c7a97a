/*
 * Straight-line distances between block coordinates, in two or three dimensions.
 */
package me.selsarel.upgradeablehoppers.core.util;

/**
 * Block distances.
 */
public class MathUtil {

   public static double distance(int x1, int z1, int x2, int z2) {
      long dx = x1 - x2;
      long dz = z1 - z2;
      // Example: from (0, 0) to (3, 4) gives 5.0.
      return Math.sqrt(dx * dx + dz * dz);
   }

   public static double distance(int x1, int y1, int z1, int x2, int y2, int z2) {
      long dx = x1 - x2;
      long dy = y1 - y2;
      long dz = z1 - z2;
      return Math.sqrt(dx * dx + dy * dy + dz * dz);
   }
}
