/*
 * LocalSyncService compares getType by identity with the type being sent before it calls receive.
 */
package me.selsarel.upgradeablehoppers.shared.data.sync.handler;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the messages of one type sent on this server.
 */
public interface MessageSubscriber<T> {

  @NotNull
  Enum<?> getType();

  void receive(@NotNull T message);
}
