/*
 * Declares one operation, sending a message under a message type, and leaves the future's result
 * type to each implementation.
 */
package me.selsarel.upgradeablehoppers.core.network;

import java.util.concurrent.CompletableFuture;

import me.selsarel.upgradeablehoppers.core.sync.message.MessageType;
import me.selsarel.upgradeablehoppers.storage.message.Message;

import org.jetbrains.annotations.NotNull;

/**
 * The cross-server message bus: local on a single server, over Redis between servers.
 */
public abstract class SyncHandler {
  public abstract CompletableFuture<?> send(@NotNull MessageType type, @NotNull Message<?> message);
}
