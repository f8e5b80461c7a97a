package me.selsarel.upgradeablehoppers.internal.scheduler.task;

import me.selsarel.upgradeablehoppers.common.scheduler.task.ScheduledTask;

/**
 * The stacker's name for the repeating task base.
 */
public abstract class RepeatingTask extends ScheduledTask {

   public RepeatingTask(long delay, long period) {
      super(delay, period);
   }
}
