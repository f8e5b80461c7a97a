/*
 * Holds a region's claim type, world, optional owner and set of chunk keys, and answers whether a
 * chunk or a block lies inside it.
 */
package me.selsarel.upgradeablehoppers.core.integration.region.lands;

import java.util.Set;
import java.util.UUID;

import me.selsarel.upgradeablehoppers.core.integration.ClaimType;

import org.bukkit.World;
import org.jetbrains.annotations.Nullable;

/**
 * A claimed region in one world, as the plug-in sees it: the chunks it covers and its owner.
 */
public class LandsRegion {

   public final ClaimType claimType;
   public final World world;
   public final @Nullable UUID owner;
   /**
    * Holds keys built with chunkKey; the set is used exactly as it was given.
    */
   private final Set<Long> chunks;

   public LandsRegion(ClaimType claimType, World world, @Nullable UUID owner, Set<Long> chunks) {
      this.claimType = claimType;
      this.world = world;
      this.owner = owner;
      this.chunks = chunks;
   }

   /**
    * The key of chunk x, z in the set given to the constructor.
    */
   public static long chunkKey(int x, int z) {
      // x fills the high 32 bits and z the low 32; the mask keeps a negative z from sign-extending
      // over x, so chunkKey(1, -1) is 0x00000001FFFFFFFF.
      return ((long) x << 32) | (z & 0xFFFFFFFFL);
   }

   public boolean containsChunk(World world, int x, int z) {
      return this.world.equals(world) && this.chunks.contains(chunkKey(x, z));
   }

   public boolean contains(World world, int x, int y, int z) {
      // Converts block coordinates to chunk coordinates with a 4-bit shift, which floors
      // negatives: block -1 is in chunk -1 and block 17 in chunk 1; y is ignored.
      return containsChunk(world, x >> 4, z >> 4);
   }
}
