// Stand-in for the server's block data (org.bukkit.block.data): the material, and for chests the facing and half.
package standin.world;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Chest;

public class BlockDataImpl implements BlockData {
   private final Material material;

   BlockDataImpl(Material material) {
      this.material = material;
   }

   static BlockDataImpl of(Material material) {
      // Only chests get a typed subclass here; every other material gets plain data, where the
      // server returns the block's own data type.
      return material == Material.CHEST || material == Material.TRAPPED_CHEST ? new ChestData(material) : new BlockDataImpl(material);
   }

   @Override
   public String getAsString() {
      return material.getKey().toString();
   }

   @Override
   public BlockDataImpl clone() {
      try {
         return (BlockDataImpl) super.clone();
      } catch (CloneNotSupportedException e) {
         throw new Error(e);
      }
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof BlockDataImpl d && d.getAsString().equals(getAsString());
   }

   @Override
   public int hashCode() {
      return getAsString().hashCode();
   }

   @Override
   public String toString() {
      return "BlockData{" + getAsString() + "}";
   }

   static final class ChestData extends BlockDataImpl implements Chest {
      private BlockFace facing = BlockFace.NORTH;
      private Type type = Type.SINGLE;

      ChestData(Material material) {
         super(material);
      }

      @Override
      public Type getType() {
         return type;
      }

      @Override
      public void setType(Type type) {
         this.type = Objects.requireNonNull(type);
      }

      @Override
      public BlockFace getFacing() {
         return facing;
      }

      @Override
      public void setFacing(BlockFace facing) {
         if (!getFaces().contains(facing)) {
            throw new IllegalArgumentException("Invalid face, only " + getFaces() + " are allowed for this property!");
         }
         this.facing = facing;
      }

      @Override
      public Set<BlockFace> getFaces() {
         return EnumSet.of(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST);
      }

      @Override
      public String getAsString() {
         // The string has no waterlogged property here, so a new chest reads
         // minecraft:chest[facing=north,type=single], while the server's string also carries
         // waterlogged=false.
         return super.getAsString() + "[facing=" + facing.name().toLowerCase(Locale.ROOT) + ",type=" + type.name().toLowerCase(Locale.ROOT) + "]";
      }
   }
}
