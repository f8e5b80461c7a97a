/*
 * Implements the plugin's Scheduler on the Bukkit scheduler, converting time units to ticks for
 * every delayed or repeating task. Entity tasks check on each run that the entity is still valid
 * and call the retired callback otherwise. Timers return a Task that cancels the underlying Bukkit
 * task.
 */
package me.selsarel.upgradeablehoppers.core.platform.scheduling.impl;

import java.util.concurrent.TimeUnit;

import me.selsarel.upgradeablehoppers.api.framework.scheduling.Scheduler;
import me.selsarel.upgradeablehoppers.api.framework.scheduling.task.Task;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.Nullable;

/**
 * Scheduler on the Bukkit main thread. Delays are converted to ticks of 50 ms; entity and location
 * tasks run on the main thread.
 */
public class DefaultScheduler implements Scheduler {
   private final Plugin plugin;

   public DefaultScheduler(Plugin plugin) {
      this.plugin = plugin;
   }

   static long toTicks(long time, TimeUnit unit) {
      // Example: 1 second is 1000 ms, or 20 ticks; 120 ms truncates to 2 ticks and 30 ms to 0.
      return unit.toMillis(time) / 50L;
   }

   private BukkitScheduler bukkit() {
      return Bukkit.getScheduler();
   }

   @Override
   public void runTask(Runnable runnable) {
      bukkit().runTask(this.plugin, runnable);
   }

   @Override
   public void runTaskAsynchronously(Runnable runnable) {
      bukkit().runTaskAsynchronously(this.plugin, runnable);
   }

   @Override
   public void runTaskLater(Runnable runnable, long delay, TimeUnit unit) {
      bukkit().runTaskLater(this.plugin, runnable, toTicks(delay, unit));
   }

   @Override
   public void runTaskLaterAsynchronously(Runnable runnable, long delay, TimeUnit unit) {
      bukkit().runTaskLaterAsynchronously(this.plugin, runnable, toTicks(delay, unit));
   }

   @Override
   public Task runTaskTimerAsynchronously(Runnable runnable, long delay, long period, TimeUnit unit) {
      BukkitTask task = bukkit().runTaskTimerAsynchronously(this.plugin, runnable, toTicks(delay, unit), toTicks(period, unit));
      // The returned Task only cancels the Bukkit task.
      return task::cancel;
   }

   @Override
   public void runTaskAtEntity(Entity entity, Runnable runnable, @Nullable Runnable retired) {
      // The validity check happens when the task runs, not when it is scheduled.
      bukkit().runTask(this.plugin, () -> runForEntity(entity, runnable, retired));
   }

   @Override
   public Task runTaskTimerAtEntity(Entity entity, Runnable runnable, @Nullable Runnable retired, long delay, long period, TimeUnit unit) {
      // A one-element array lets the lambda reach the handle that exists only after runTaskTimer
      // returns.
      BukkitTask[] task = new BukkitTask[1];
      task[0] = bukkit().runTaskTimer(this.plugin, () -> {
         // A removed entity ends the timer after its retired callback.
         if (!runForEntity(entity, runnable, retired)) {
            task[0].cancel();
         }
      }, toTicks(delay, unit), toTicks(period, unit));
      return task[0]::cancel;
   }

   @Override
   public void runTaskAtLocation(Location location, Runnable runnable) {
      // The location is not used; the task runs on the main thread like runTask.
      bukkit().runTask(this.plugin, runnable);
   }

   /**
    * Returns whether the runnable ran; false means the entity was invalid and retired, if given,
    * has run.
    */
   private static boolean runForEntity(Entity entity, Runnable runnable, @Nullable Runnable retired) {
      if (entity.isValid()) {
         runnable.run();
         return true;
      }

      if (retired != null) {
         retired.run();
      }

      return false;
   }
}
