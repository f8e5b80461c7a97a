// Stand-in for the EpicHoppers API (com.songoda.epichoppers.hopper.levels.Level): the values of one hopper level.
package com.songoda.epichoppers.hopper.levels;

public class Level {

   private final int level;
   private final int range;
   private final int amount;
   private final int linkAmount;

   public Level(int level, int range, int amount, int linkAmount) {
      this.level = level;
      this.range = range;
      this.amount = amount;
      this.linkAmount = linkAmount;
   }

   public int getLevel() {
      return this.level;
   }

   public int getRange() {
      return this.range;
   }

   public int getAmount() {
      return this.amount;
   }

   public int getLinkAmount() {
      return this.linkAmount;
   }
}
