// Stand-in for the Bukkit API (org.bukkit.Particle, 1.20.4 names): the particles this project shows.
package org.bukkit;

public enum Particle {
   REDSTONE(DustOptions.class), SPELL_WITCH, FLAME, CLOUD, SMOKE_NORMAL, VILLAGER_HAPPY, PORTAL, CRIT, HEART, END_ROD,
   ENCHANTMENT_TABLE, NOTE, TOTEM, BARRIER;

   private final Class<?> dataType;

   Particle() {
      this(Void.class);
   }

   Particle(Class<?> dataType) {
      this.dataType = dataType;
   }

   public Class<?> getDataType() {
      return dataType;
   }

   public static class DustOptions {
      private final Color color;
      private final float size;

      public DustOptions(Color color, float size) {
         if (color == null) {
            throw new IllegalArgumentException("color");
         }
         this.color = color;
         this.size = size;
      }

      public Color getColor() {
         return color;
      }

      public float getSize() {
         return size;
      }
   }
}
