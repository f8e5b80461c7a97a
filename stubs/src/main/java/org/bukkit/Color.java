// Stand-in for the Bukkit API (org.bukkit.Color): an RGB colour.
package org.bukkit;

public final class Color {
   public static final Color WHITE = fromRGB(0xFFFFFF);
   public static final Color BLACK = fromRGB(0x000000);
   public static final Color RED = fromRGB(0xFF0000);
   public static final Color GREEN = fromRGB(0x008000);
   public static final Color LIME = fromRGB(0x00FF00);
   public static final Color BLUE = fromRGB(0x0000FF);
   public static final Color YELLOW = fromRGB(0xFFFF00);

   private final int red;
   private final int green;
   private final int blue;

   private Color(int red, int green, int blue) {
      if ((red | green | blue) < 0 || red > 255 || green > 255 || blue > 255) {
         throw new IllegalArgumentException("Colour component out of range");
      }
      this.red = red;
      this.green = green;
      this.blue = blue;
   }

   public static Color fromRGB(int red, int green, int blue) {
      return new Color(red, green, blue);
   }

   public static Color fromRGB(int rgb) {
      if ((rgb >> 24) != 0) {
         throw new IllegalArgumentException("Extraneous data in: " + rgb);
      }
      return new Color(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF);
   }

   public int asRGB() {
      return red << 16 | green << 8 | blue;
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof Color c && c.asRGB() == asRGB();
   }

   @Override
   public int hashCode() {
      return asRGB();
   }

   @Override
   public String toString() {
      return "Color:[rgb0x" + Integer.toHexString(asRGB()).toUpperCase() + "]";
   }
}
