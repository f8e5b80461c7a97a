/*
 * Implements the plugin's Scheduler on the server's global region, async, region and entity
 * schedulers, all reached by method name through reflection. Each Runnable is wrapped as a
 * Consumer that ignores the task argument. Repeating tasks return a Task that calls cancel on the
 * scheduled task object.
 */
package me.selsarel.upgradeablehoppers.core.platform.scheduling.impl;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import me.selsarel.upgradeablehoppers.api.framework.scheduling.Scheduler;
import me.selsarel.upgradeablehoppers.api.framework.scheduling.task.Task;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

/**
 * Scheduler on region-threaded servers: global, async, entity and region schedulers of the server.
 * The server's scheduler API is not on the build path, so it is reached by name.
 */
public class FoliaScheduler implements Scheduler {
   private final Plugin plugin;

   public FoliaScheduler(Plugin plugin) {
      this.plugin = plugin;
   }

   private static Object call(Object target, String name, Object... args) {
      try {
         // The first public method with the given name and argument count is taken; argument types
         // are not compared, so with two such overloads the choice depends on reflection order.
         for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
               return method.invoke(target, args);
            }
         }
      } catch (ReflectiveOperationException e) {
         throw new IllegalStateException("Scheduler call failed: " + name, e);
      }
      // Reached only when no method matched, which is reported apart from a call that failed.
      throw new IllegalStateException("No scheduler method: " + name);
   }

   private static Object server(String scheduler) {
      // Example: server("getAsyncScheduler") calls Bukkit.getServer().getAsyncScheduler() with no
      // arguments.
      return call(Bukkit.getServer(), scheduler);
   }

   private static Consumer<Object> consumer(Runnable runnable) {
      return (task) -> runnable.run();
   }

   private static Task handle(Object task) {
      return () -> call(task, "cancel");
   }

   private static long ticks(long time, TimeUnit unit) {
      // The region schedulers reject delays below one tick.
      return Math.max(1L, DefaultScheduler.toTicks(time, unit));
   }

   @Override
   public void runTask(Runnable runnable) {
      call(server("getGlobalRegionScheduler"), "run", this.plugin, consumer(runnable));
   }

   @Override
   public void runTaskAsynchronously(Runnable runnable) {
      call(server("getAsyncScheduler"), "runNow", this.plugin, consumer(runnable));
   }

   @Override
   public void runTaskLater(Runnable runnable, long delay, TimeUnit unit) {
      call(server("getGlobalRegionScheduler"), "runDelayed", this.plugin, consumer(runnable), ticks(delay, unit));
   }

   @Override
   public void runTaskLaterAsynchronously(Runnable runnable, long delay, TimeUnit unit) {
      // The async scheduler takes the delay together with its TimeUnit, so no tick conversion is
      // done.
      call(server("getAsyncScheduler"), "runDelayed", this.plugin, consumer(runnable), delay, unit);
   }

   @Override
   public Task runTaskTimerAsynchronously(Runnable runnable, long delay, long period, TimeUnit unit) {
      // The initial delay is raised to at least 1 in the given unit; the period is passed
      // unchanged.
      return handle(call(server("getAsyncScheduler"), "runAtFixedRate", this.plugin, consumer(runnable), Math.max(1L, delay), period, unit));
   }

   @Override
   public void runTaskAtEntity(Entity entity, Runnable runnable, @Nullable Runnable retired) {
      // The entity scheduler takes retired as its own argument; it may be null.
      call(call(entity, "getScheduler"), "run", this.plugin, consumer(runnable), retired);
   }

   @Override
   public Task runTaskTimerAtEntity(Entity entity, Runnable runnable, @Nullable Runnable retired, long delay, long period, TimeUnit unit) {
      return handle(call(call(entity, "getScheduler"), "runAtFixedRate", this.plugin, consumer(runnable), retired, ticks(delay, unit), ticks(period, unit)));
   }

   @Override
   public void runTaskAtLocation(Location location, Runnable runnable) {
      call(server("getRegionScheduler"), "run", this.plugin, location, consumer(runnable));
   }
}
