/*
 * Static, mutable holder of a validation TaskRunner; it is null until assigned.
 */
package me.selsarel.upgradeablehoppers.validation;

import me.selsarel.upgradeablehoppers.core.scheduler.task.TaskRunner;

/**
 * Holds the running background validation task.
 */
public class ValidationState {
   public static TaskRunner checker;
}
