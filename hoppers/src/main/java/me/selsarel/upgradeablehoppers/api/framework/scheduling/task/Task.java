/*
 * Handle for a scheduled task; cancel stops it.
 */
package me.selsarel.upgradeablehoppers.api.framework.scheduling.task;

/**
 * Handle on a scheduled task.
 */
public interface Task {

    void cancel();
}
