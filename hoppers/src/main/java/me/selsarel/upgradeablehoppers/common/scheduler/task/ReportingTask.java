/*
 * A scheduled task whose delay and period are given in milliseconds, 50 to a tick.
 */
package me.selsarel.upgradeablehoppers.common.scheduler.task;

/**
 * A repeating main-thread task whose delay and period are given in milliseconds, 50 to a tick.
 */
public abstract class ReportingTask extends ScheduledTask {

   public ReportingTask(long delay, long period) {
      // Integer division drops the rest: 120 ms gives 2 ticks, and 40 ms gives 0.
      super(delay / 50L, period / 50L);
   }
}
