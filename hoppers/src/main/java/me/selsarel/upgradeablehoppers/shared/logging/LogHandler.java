/*
 * One method for each log level, plus an error variant that carries the cause; DataManager sends
 * its folder warnings and debug lines here.
 */
package me.selsarel.upgradeablehoppers.shared.logging;

import org.jetbrains.annotations.NotNull;

/**
 * Log sink of the shared data library.
 */
public interface LogHandler {
  void logWarning(@NotNull String message);

  void logInfo(@NotNull String message);

  void logDebug(@NotNull String message);

  void logError(@NotNull String message, @NotNull Throwable e);
}
