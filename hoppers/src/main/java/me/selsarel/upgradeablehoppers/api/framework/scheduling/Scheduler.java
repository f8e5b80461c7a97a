/*
 * Schedules work either globally, at a location, or on an entity, once, delayed or repeating.
 * Delays and periods come as a value plus a TimeUnit, not ticks. Only the repeating calls return a
 * Task that can cancel them.
 */
package me.selsarel.upgradeablehoppers.api.framework.scheduling;

import java.util.concurrent.TimeUnit;

import me.selsarel.upgradeablehoppers.api.framework.scheduling.task.Task;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.jetbrains.annotations.Nullable;

/**
 * Runs tasks on Bukkit servers and on region-threaded servers alike.
 */
public interface Scheduler {

    void runTask(Runnable runnable);

    void runTaskAsynchronously(Runnable runnable);

    /**
     * The delay is a value with its unit, for example 2 and SECONDS.
     */
    void runTaskLater(Runnable runnable, long delay, TimeUnit unit);

    void runTaskLaterAsynchronously(Runnable runnable, long delay, TimeUnit unit);

    /**
     * Keep the returned Task to stop the repetition later.
     */
    Task runTaskTimerAsynchronously(Runnable runnable, long delay, long period, TimeUnit unit);

    /**
     * The retired runnable runs instead when the entity is gone before the task runs.
     */
    void runTaskAtEntity(Entity entity, Runnable runnable, @Nullable Runnable retired);

    /**
     * The retired runnable may be null here as well.
     */
    Task runTaskTimerAtEntity(Entity entity, Runnable runnable, @Nullable Runnable retired, long delay, long period, TimeUnit unit);

    /**
     * Runs the task for the given location.
     */
    void runTaskAtLocation(Location location, Runnable runnable);
}
