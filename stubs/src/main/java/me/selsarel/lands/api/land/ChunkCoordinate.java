// Stand-in for the Lands API (me.selsarel.lands.api.land.ChunkCoordinate): a claimed chunk's coordinates.
package me.selsarel.lands.api.land;

public final class ChunkCoordinate {

   private final int x;
   private final int z;

   public ChunkCoordinate(int x, int z) {
      this.x = x;
      this.z = z;
   }

   public int getX() {
      return this.x;
   }

   public int getZ() {
      return this.z;
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof ChunkCoordinate && ((ChunkCoordinate) o).x == this.x && ((ChunkCoordinate) o).z == this.z;
   }

   @Override
   public int hashCode() {
      return 31 * this.x + this.z;
   }
}
