// Stand-in for the server's chunks (org.bukkit.Chunk): a 16x16 column of a world, loaded or not.
package standin.world;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public final class ChunkImpl implements Chunk {
   private final WorldImpl world;
   private final int x;
   private final int z;

   ChunkImpl(WorldImpl world, int x, int z) {
      this.world = world;
      this.x = x;
      this.z = z;
   }

   @Override
   public int getX() {
      return x;
   }

   @Override
   public int getZ() {
      return z;
   }

   @Override
   public World getWorld() {
      return world;
   }

   @Override
   public Block getBlock(int bx, int by, int bz) {
      // bx and bz outside 0 to 15 wrap here, so 17 reads as 1, where the server rejects such
      // coordinates with an IllegalArgumentException.
      return world.getBlockAt((x << 4) + (bx & 15), by, (z << 4) + (bz & 15));
   }

   @Override
   public Entity[] getEntities() {
      List<Entity> inChunk = new ArrayList<>();
      for (Entity entity : world.getEntities()) {
         if (entity.getLocation().getBlockX() >> 4 == x && entity.getLocation().getBlockZ() >> 4 == z) {
            inChunk.add(entity);
         }
      }
      return inChunk.toArray(new Entity[0]);
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof ChunkImpl c && c.world == world && c.x == x && c.z == z;
   }

   @Override
   public int hashCode() {
      return world.getName().hashCode() * 31 * 31 + x * 31 + z;
   }

   @Override
   public String toString() {
      return "Chunk{world=" + world.getName() + ",x=" + x + ",z=" + z + "}";
   }
}
