/*
 * Groups shared long timing constants with a helper that picks a randomized period in
 * milliseconds.
 */
package me.selsarel.upgradeablehoppers.core.constants;

import java.util.Random;

public class Timings {
  public static final long CACHE_DURATION = 21_600_000;
  public static final long SHORT_DELAY = 2_000;
  public static final long ONE_SECOND = 1_000;
  public static final long TICK_DELAY = 200;
  public static final long RETRY_COUNT = 10;

  // Random period between 26 and 32 minutes, in milliseconds.
  public static long randomPeriod() {
    // nextInt(7) yields 0 to 6, so the multiplier is 26 to 32; for example, a draw of 0 gives
    // 60,000 × 26 = 1,560,000 ms. A new Random is created on every call.
    return 60_000 * (new Random().nextInt(7) + 26);
  }
}
