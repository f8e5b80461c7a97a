// Stand-in for the Bukkit API (org.bukkit.Location): a mutable position with facing in a world.
package org.bukkit;

import java.util.Objects;
import org.bukkit.block.Block;

public class Location implements Cloneable {
   /**
    * This stub holds the world as a plain reference, so the world stays reachable and getWorld
    * never fails; Bukkit keeps a weak reference and its getWorld throws once that world is
    * unloaded.
    */
   private World world;
   private double x;
   private double y;
   private double z;
   private float yaw;
   private float pitch;

   public Location(World world, double x, double y, double z) {
      this(world, x, y, z, 0.0F, 0.0F);
   }

   public Location(World world, double x, double y, double z, float yaw, float pitch) {
      this.world = world;
      this.x = x;
      this.y = y;
      this.z = z;
      this.yaw = yaw;
      this.pitch = pitch;
   }

   public World getWorld() {
      return world;
   }

   public void setWorld(World world) {
      this.world = world;
   }

   public Block getBlock() {
      return world.getBlockAt(this);
   }

   public double getX() {
      return x;
   }

   public double getY() {
      return y;
   }

   public double getZ() {
      return z;
   }

   public void setX(double x) {
      this.x = x;
   }

   public void setY(double y) {
      this.y = y;
   }

   public void setZ(double z) {
      this.z = z;
   }

   public int getBlockX() {
      return locToBlock(x);
   }

   public int getBlockY() {
      return locToBlock(y);
   }

   public int getBlockZ() {
      return locToBlock(z);
   }

   public float getYaw() {
      return yaw;
   }

   public float getPitch() {
      return pitch;
   }

   public void setYaw(float yaw) {
      this.yaw = yaw;
   }

   public void setPitch(float pitch) {
      this.pitch = pitch;
   }

   public Location add(double x, double y, double z) {
      this.x += x;
      this.y += y;
      this.z += z;
      return this;
   }

   /**
    * Bukkit throws IllegalArgumentException when the other location is null or in a different
    * world; this stub adds the coordinates with no world check, and a null argument fails with
    * NullPointerException instead.
    */
   public Location add(Location other) {
      return add(other.x, other.y, other.z);
   }

   public Location subtract(double x, double y, double z) {
      return add(-x, -y, -z);
   }

   /**
    * As with add, Bukkit rejects a location from a different world here, while this stub subtracts
    * the coordinates whatever the world.
    */
   public Location subtract(Location other) {
      return add(-other.x, -other.y, -other.z);
   }

   public Location multiply(double m) {
      x *= m;
      y *= m;
      z *= m;
      return this;
   }

   public double distanceSquared(Location other) {
      if (other == null || other.world == null || world == null || !other.world.equals(world)) {
         throw new IllegalArgumentException("Cannot measure distance between locations of different worlds");
      }
      double dx = x - other.x;
      double dy = y - other.y;
      double dz = z - other.z;
      return dx * dx + dy * dy + dz * dz;
   }

   public double distance(Location other) {
      return Math.sqrt(distanceSquared(other));
   }

   public static int locToBlock(double loc) {
      return (int) Math.floor(loc);
   }

   @Override
   public Location clone() {
      try {
         return (Location) super.clone();
      } catch (CloneNotSupportedException e) {
         throw new Error(e);
      }
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof Location l && Objects.equals(world, l.world) && Double.doubleToLongBits(x) == Double.doubleToLongBits(l.x)
         && Double.doubleToLongBits(y) == Double.doubleToLongBits(l.y) && Double.doubleToLongBits(z) == Double.doubleToLongBits(l.z)
         && Float.floatToIntBits(yaw) == Float.floatToIntBits(l.yaw) && Float.floatToIntBits(pitch) == Float.floatToIntBits(l.pitch);
   }

   @Override
   public int hashCode() {
      return Objects.hash(world, x, y, z, yaw, pitch);
   }

   @Override
   public String toString() {
      return "Location{world=" + world + ",x=" + x + ",y=" + y + ",z=" + z + ",pitch=" + pitch + ",yaw=" + yaw + "}";
   }
}
