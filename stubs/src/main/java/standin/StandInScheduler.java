// Stand-in server (not a Bukkit type): the BukkitScheduler, driven by server ticks; async tasks run on daemon threads.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Tasks wait in one pending list that is guarded by locking on that list, and time only moves when
 * the owner calls tick(), unlike a real server, whose own loop drives the scheduler. Each tick
 * picks the due tasks in order of due tick, then id. It runs main-thread tasks on the caller and
 * hands async ones to a pool of daemon threads. It counts the async tasks in flight, so that
 * awaitAsync can block until they finish.
 */
final class StandInScheduler implements BukkitScheduler {
    private final Logger logger;
    private final List<Task> pending = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final AtomicInteger runningAsync = new AtomicInteger();
    private final ExecutorService executor;
    private volatile long currentTick;

    StandInScheduler(Logger logger) {
        this.logger = logger;
        AtomicInteger threads = new AtomicInteger();
        ThreadFactory factory = runnable -> {
            Thread thread = new Thread(runnable, "Craft Scheduler Thread - " + threads.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
        this.executor = Executors.newCachedThreadPool(factory);
    }

    final class Task implements BukkitTask {
        private final int id = ids.incrementAndGet();
        private final Plugin owner;
        private final Runnable runnable;
        private final boolean sync;
        private final long period;
        private long nextRun;
        private volatile boolean cancelled;

        Task(Plugin owner, Runnable runnable, boolean sync, long delay, long period) {
            this.owner = owner;
            this.runnable = runnable;
            this.sync = sync;
            this.period = period;
            this.nextRun = currentTick + Math.max(delay, 0);
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public Plugin getOwner() {
            return owner;
        }

        @Override
        public boolean isSync() {
            return sync;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelTask(id);
        }

        void run() {
            try {
                runnable.run();
            } catch (Throwable ex) {
                logger.log(Level.WARNING, "Task #" + id + " for " + owner.getDescription().getFullName() + " generated an exception", ex);
            }
        }
    }

    private Task add(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
        if (plugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        }
        if (runnable == null) {
            throw new IllegalArgumentException("Task cannot be null");
        }
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        }
        // A period of 0 repeats every tick; a negative one runs once.
        Task task = new Task(plugin, runnable, sync, delay, period == 0 ? 1 : period);
        synchronized (pending) {
            pending.add(task);
        }
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return add(plugin, task, true, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return add(plugin, task, true, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, task, true, delay, period);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return add(plugin, task, false, 0, -1);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return add(plugin, task, false, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, task, false, delay, period);
    }

    @Override
    public <T> Future<T> callSyncMethod(Plugin plugin, Callable<T> task) {
        FutureTask<T> future = new FutureTask<>(task);
        add(plugin, future, true, 0, -1);
        return future;
    }

    @Override
    public void cancelTask(int taskId) {
        synchronized (pending) {
            pending.removeIf(task -> {
                if (task.id == taskId) {
                    task.cancelled = true;
                    return true;
                }
                return false;
            });
        }
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        synchronized (pending) {
            pending.removeIf(task -> {
                if (task.owner.equals(plugin)) {
                    task.cancelled = true;
                    return true;
                }
                return false;
            });
        }
    }

    @Override
    public List<BukkitTask> getPendingTasks() {
        synchronized (pending) {
            return new ArrayList<>(pending);
        }
    }

    long getCurrentTick() {
        return currentTick;
    }

    // One server tick on the calling (main) thread: due main-thread tasks run here, due async tasks go to the executor.
    void tick() {
        currentTick++;
        List<Task> due = new ArrayList<>();
        synchronized (pending) {
            for (Task task : pending) {
                if (task.nextRun <= currentTick) {
                    due.add(task);
                }
            }
        }
        due.sort(Comparator.comparingLong((Task task) -> task.nextRun).thenComparingInt(task -> task.id));
        for (Task task : due) {
            if (task.cancelled) {
                continue;
            }
            synchronized (pending) {
                if (task.period > 0) {
                    task.nextRun = currentTick + task.period;
                } else {
                    pending.remove(task);
                }
            }
            if (task.sync) {
                task.run();
            } else {
                runningAsync.incrementAndGet();
                executor.execute(() -> {
                    try {
                        task.run();
                    } finally {
                        synchronized (runningAsync) {
                            runningAsync.decrementAndGet();
                            runningAsync.notifyAll();
                        }
                    }
                });
            }
        }
    }

    // Waits until no async task is running; false when the time ran out.
    boolean awaitAsync(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (runningAsync) {
            while (runningAsync.get() > 0) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                runningAsync.wait(left);
            }
        }
        return true;
    }

    void shutdown() {
        synchronized (pending) {
            for (Task task : pending) {
                task.cancelled = true;
            }
            pending.clear();
        }
        executor.shutdown();
    }
}
