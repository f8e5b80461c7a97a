// Stand-in for the EpicHoppers API (com.songoda.epichoppers.hopper.Hopper): one placed hopper with its level.
package com.songoda.epichoppers.hopper;

import java.util.UUID;

import com.songoda.epichoppers.hopper.levels.Level;

import org.bukkit.World;

public class Hopper {

   private final int id;
   private final World world;
   private final int x;
   private final int y;
   private final int z;
   private final UUID placedBy;
   private UUID lastPlayerOpened;
   private final Level level;

   public Hopper(int id, World world, int x, int y, int z, UUID placedBy, Level level) {
      this.id = id;
      this.world = world;
      this.x = x;
      this.y = y;
      this.z = z;
      this.placedBy = placedBy;
      this.level = level;
   }

   public int getId() {
      return this.id;
   }

   public World getWorld() {
      return this.world;
   }

   public int getX() {
      return this.x;
   }

   public int getY() {
      return this.y;
   }

   public int getZ() {
      return this.z;
   }

   /**
    * Null when the placer is not known.
    */
   public UUID getPlacedBy() {
      return this.placedBy;
   }

   public UUID getLastPlayerOpened() {
      return this.lastPlayerOpened;
   }

   public void setLastPlayerOpened(UUID lastPlayerOpened) {
      this.lastPlayerOpened = lastPlayerOpened;
   }

   public Level getLevel() {
      return this.level;
   }
}
