/*
 * Finds standing spots for a player inside one chunk. isSafe tests a single block, getHighestSafeY
 * scans a column from the top down, and findSafeBlock searches outward from a block in growing
 * square rings, first at its own height and then alternately above and below. All reads go through
 * getBlock, which maps world coordinates to chunk-local ones.
 */
package me.selsarel.upgradeablehoppers.core.util;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.jetbrains.annotations.Nullable;

/**
 * Safe teleport spots inside one loaded chunk. A spot is safe when the block below is solid and
 * the feet and head blocks are free. Block coordinates are world coordinates.
 */
public final class SafeLocations {
   /**
    * How far findSafeBlock looks sideways; up and down it looks this far unless adjustY allows the
    * whole column.
    */
   private static final int SEARCH_RADIUS = 3;

   private SafeLocations() {
   }

   public static Block getBlock(Chunk chunk, int x, int y, int z) {
      // The low four bits give the position inside the chunk. For x = -17, -17 & 15 is 15, which
      // is the last column of the chunk that starts at -32.
      return chunk.getBlock(x & 15, y, z & 15);
   }

   /**
    * The highest safe Y of the column, searched from the top of the world down to y.
    *
    * @throws IllegalArgumentException when the column has no safe spot at or above y
    */
   public static int getHighestSafeY(Chunk chunk, int x, int y, int z, boolean checkAll) {
      // The scan starts at maxHeight - 2 so the head block is still inside the world, and it stops
      // no lower than minHeight + 1 so the block below is too.
      int min = Math.max(y, chunk.getWorld().getMinHeight() + 1);
      for (int current = chunk.getWorld().getMaxHeight() - 2; current >= min; current--) {
         if (isSafe(chunk, getBlock(chunk, x, current, z), checkAll)) {
            return current;
         }
      }

      throw new IllegalArgumentException("No safe location in column " + x + ", " + z + " above " + y);
   }

   /**
    * With checkAll, the three blocks must also not hurt, e.g. lava, fire, magma or cactus.
    */
   public static boolean isSafe(Chunk chunk, Block block, boolean checkAll) {
      int y = block.getY();
      // A block whose floor or head would fall outside the world's height is never safe, which
      // also keeps getBlock in range.
      if (y - 1 < chunk.getWorld().getMinHeight() || y + 1 >= chunk.getWorld().getMaxHeight()) {
         return false;
      }

      Material below = getBlock(chunk, block.getX(), y - 1, block.getZ()).getType();
      Material feet = block.getType();
      Material head = getBlock(chunk, block.getX(), y + 1, block.getZ()).getType();
      if (!below.isSolid() || feet.isSolid() || head.isSolid()) {
         return false;
      }

      return !checkAll || !isHarmful(below) && !isHarmful(feet) && !isHarmful(head);
   }

   /**
    * The nearest safe block around the given one inside the same chunk, or null.
    */
   @Nullable
   public static Block findSafeBlock(Chunk chunk, Block block, boolean adjustY, boolean checkAll) {
      int baseX = chunk.getX() << 4;
      int baseZ = chunk.getZ() << 4;
      int minY = chunk.getWorld().getMinHeight() + 1;
      int maxY = chunk.getWorld().getMaxHeight() - 2;
      int range = adjustY ? maxY - minY : SEARCH_RADIUS;
      for (int dy = 0; dy <= range; dy++) {
         // sign is 1 and then -1, so the layer above is tried before the one below. At dy == 0 the
         // second pass is skipped, so the block's own layer is searched only once.
         for (int sign = 1; sign >= -1; sign -= 2) {
            int y = block.getY() + dy * sign;
            if (y < minY || y > maxY || dy == 0 && sign < 0) {
               continue;
            }

            for (int radius = 0; radius <= SEARCH_RADIUS; radius++) {
               for (int dx = -radius; dx <= radius; dx++) {
                  for (int dz = -radius; dz <= radius; dz++) {
                     // Only the ring at exactly this Chebyshev distance is tested, so on each
                     // layer nearer blocks are always tried before farther ones.
                     if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                        continue;
                     }

                     int x = block.getX() + dx;
                     int z = block.getZ() + dz;
                     // Candidates outside this chunk are skipped rather than passed to getBlock,
                     // which would wrap them into the wrong column.
                     if (x < baseX || x > baseX + 15 || z < baseZ || z > baseZ + 15) {
                        continue;
                     }

                     Block candidate = getBlock(chunk, x, y, z);
                     if (isSafe(chunk, candidate, checkAll)) {
                        return candidate;
                     }
                  }
               }
            }
         }
      }

      return null;
   }

   private static boolean isHarmful(Material material) {
      String name = material.name();
      return name.contains("LAVA") || name.contains("FIRE") || name.contains("MAGMA") || name.equals("CACTUS") || name.equals("SWEET_BERRY_BUSH") || name.equals("POWDER_SNOW");
   }
}
