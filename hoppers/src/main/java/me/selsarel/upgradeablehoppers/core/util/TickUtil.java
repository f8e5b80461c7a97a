/*
 * Converts the age of a millisecond timestamp into milliseconds, ticks or seconds, with integer
 * division.
 */
package me.selsarel.upgradeablehoppers.core.util;

/**
 * Time passed since a System.currentTimeMillis() stamp.
 */
public class TickUtil {

   public static long getPassedTime(long epochMillis) {
      return System.currentTimeMillis() - epochMillis;
   }

   /**
    * In server ticks of 50 ms.
    */
   public static long elapsedTicks(long epochMillis) {
      // Assumes the nominal 20 ticks per second: 125 ms gives 2 ticks, however slow the server
      // actually runs.
      return getPassedTime(epochMillis) / 50L;
   }

   public static long secondsSince(long epochMillis) {
      return getPassedTime(epochMillis) / 1000L;
   }
}
