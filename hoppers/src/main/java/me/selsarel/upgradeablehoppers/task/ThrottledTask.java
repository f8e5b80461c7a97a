/*
 * Base for scheduled tasks that do extra work only now and then: isIntervalElapsed returns true at
 * most once per 15 seconds per instance, and the static enabled flag turns it off for all of them.
 */
package me.selsarel.upgradeablehoppers.task;

import me.selsarel.upgradeablehoppers.common.scheduler.task.ScheduledTask;
import me.selsarel.upgradeablehoppers.core.util.TickUtil;

public abstract class ThrottledTask extends ScheduledTask {
   /**
    * Set at construction, so the first true comes no sooner than 15 seconds after the task is
    * created.
    */
   private long lastRun = System.currentTimeMillis();
   public static final int THROTTLE_SECONDS = 15;
   public static boolean enabled = true;

   public ThrottledTask(long initialDelay, long delay) {
      super(initialDelay, delay);
   }

   // true at most once every 15 seconds, and only while enabled
   protected final boolean isIntervalElapsed() {
      if (enabled) {
         boolean elapsed = TickUtil.secondsSince(this.lastRun) >= THROTTLE_SECONDS;
         if (elapsed) {
            // The timer restarts only on a true result.
            this.lastRun = System.currentTimeMillis();
         }

         return elapsed;
      } else {
         return false;
      }
   }
}
