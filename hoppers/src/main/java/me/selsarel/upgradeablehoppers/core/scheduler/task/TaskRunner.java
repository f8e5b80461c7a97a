/*
 * Schedules the task as soon as the constructor runs. One random period from Timings, in
 * milliseconds, serves as the first delay and, for async tasks, as the repeat interval too.
 */
package me.selsarel.upgradeablehoppers.core.scheduler.task;

import java.util.concurrent.TimeUnit;

import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.constants.Timings;

/**
 * Runs a task after a random period of Timings: in the background when async, and then again after
 * each period; else once, on the main thread.
 */
public class TaskRunner {

   public TaskRunner(boolean async, Runnable task) {
      long period = Timings.randomPeriod();
      if (async) {
         PluginCore.getScheduler().runTaskTimerAsynchronously(task, period, period, TimeUnit.MILLISECONDS);
      } else {
         PluginCore.getScheduler().runTaskLater(task, period, TimeUnit.MILLISECONDS);
      }
   }
}
