// Stand-in for the server's blocks (org.bukkit.block.Block): a position of a world; reading or changing it loads its chunk.
package standin.world;

import java.util.Objects;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.event.block.BlockRedstoneEvent;

public final class BlockImpl implements Block {
   final WorldImpl world;
   final int x;
   final int y;
   final int z;

   BlockImpl(WorldImpl world, int x, int y, int z) {
      this.world = world;
      this.x = x;
      this.y = y;
      this.z = z;
   }

   BlockRecord record() {
      return world.record(x, y, z);
   }

   @Override
   public Material getType() {
      BlockRecord record = record();
      return record == null ? Material.AIR : record.type;
   }

   @Override
   public void setType(Material type) {
      setType(type, true);
   }

   @Override
   public void setType(Material type, boolean applyPhysics) {
      // applyPhysics is ignored in this stub; the server runs block physics and neighbour updates
      // when it is true.
      world.setType(this, type);
   }

   @Override
   public BlockState getState() {
      return BlockStates.of(this);
   }

   @Override
   public Location getLocation() {
      return new Location(world, x, y, z);
   }

   @Override
   public WorldImpl getWorld() {
      return world;
   }

   @Override
   public Chunk getChunk() {
      return world.getChunkAt(x >> 4, z >> 4);
   }

   @Override
   public int getX() {
      return x;
   }

   @Override
   public int getY() {
      return y;
   }

   @Override
   public int getZ() {
      return z;
   }

   @Override
   public Block getRelative(BlockFace face) {
      return getRelative(face.getModX(), face.getModY(), face.getModZ());
   }

   @Override
   public Block getRelative(int modX, int modY, int modZ) {
      return world.getBlockAt(x + modX, y + modY, z + modZ);
   }

   /** True when a test powered this block, or a neighbour carries a redstone current. */
   @Override
   public boolean isBlockPowered() {
      return getBlockPower() > 0;
   }

   @Override
   public int getBlockPower() {
      BlockRecord record = record();
      int power = record != null && record.powered ? 15 : 0;
      for (BlockFace face : new BlockFace[]{BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST, BlockFace.UP, BlockFace.DOWN}) {
         BlockRecord neighbour = world.record(x + face.getModX(), y + face.getModY(), z + face.getModZ());
         if (neighbour != null) {
            power = Math.max(power, neighbour.current);
         }
      }
      return power;
   }

   /** Test action: power or unpower this block directly, as a lever attached to it would. */
   public void setPowered(boolean powered) {
      BlockRecord record = world.recordForWrite(this);
      record.powered = powered;
   }

   /**
    * Test action: the redstone current carried by this block (a wire, torch or lever) changes; fires BlockRedstoneEvent
    * and keeps the current a handler leaves in it. Neighbours of a block with current count as powered.
    */
   public int setRedstoneCurrent(int newCurrent) {
      BlockRecord record = world.recordForWrite(this);
      BlockRedstoneEvent event = Universe.call(new BlockRedstoneEvent(this, record.current, newCurrent));
      record.current = event.getNewCurrent();
      return record.current;
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof BlockImpl b && b.world == world && b.x == x && b.y == y && b.z == z;
   }

   @Override
   public int hashCode() {
      return Objects.hash(world.getName(), x, y, z);
   }

   @Override
   public String toString() {
      return "Block{world=" + world.getName() + ",x=" + x + ",y=" + y + ",z=" + z + ",type=" + getType() + "}";
   }
}
