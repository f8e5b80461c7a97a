/*
 * A repeating main-thread task run through the Bukkit scheduler. start and stop are synchronized
 * on the task and guard on the stored handle, so repeated starts or stops do nothing. Subclasses
 * provide run and can log failures through reportError.
 */
package me.selsarel.upgradeablehoppers.common.scheduler.task;

import me.selsarel.upgradeablehoppers.core.PluginCore;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

/**
 * A repeating main-thread task that starts and stops itself. Delay and period are in ticks.
 */
public abstract class ScheduledTask implements Runnable {
   private final long delay;
   private final long period;
   /**
    * Null while stopped; holds the Bukkit handle while running.
    */
   private BukkitTask task;

   public ScheduledTask(long delay, long period) {
      this.delay = delay;
      this.period = period;
   }

   @Override
   public abstract void run();

   /**
    * Does nothing while the task is already running.
    */
   public synchronized void start() {
      if (this.task == null) {
         // The plugin comes from PluginCore, so the core must be set up before start is called.
         this.task = Bukkit.getScheduler().runTaskTimer(PluginCore.getInstance().getPlugin(), this, this.delay, this.period);
      }
   }

   /**
    * Another name for start, with the same guard against a second start.
    */
   public void register() {
      start();
   }

   /**
    * A second stop does nothing.
    */
   public synchronized void stop() {
      if (this.task != null) {
         this.task.cancel();
         this.task = null;
      }
   }

   /**
    * Logs through PluginCore with the message and the error.
    */
   protected void reportError(Throwable error, String message) {
      PluginCore.logError(message, error);
   }
}
