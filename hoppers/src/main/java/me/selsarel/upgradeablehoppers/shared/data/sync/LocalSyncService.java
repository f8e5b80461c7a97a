/*
 * send hands the message straight away, on the caller's thread, to each subscriber whose type is
 * the same enum constant, and it returns a future that is already complete. The settings are only
 * stored for subclasses, which supply the subscriber collection.
 */
package me.selsarel.upgradeablehoppers.shared.data.sync;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import me.selsarel.upgradeablehoppers.core.network.SyncHandler;
import me.selsarel.upgradeablehoppers.core.sync.message.MessageType;
import me.selsarel.upgradeablehoppers.shared.data.sync.handler.MessageSubscriber;
import me.selsarel.upgradeablehoppers.storage.message.Message;

import org.jetbrains.annotations.NotNull;

/**
 * The bus of a single server: a message reaches only the subscribers on this server.
 */
public abstract class LocalSyncService extends SyncHandler {
  protected final Redis.RedisSettings settings;

  public LocalSyncService(@NotNull Redis.RedisSettings settings) {
    this.settings = settings;
  }

  public abstract Collection<MessageSubscriber<?>> getHandlers();

  @Override
  @SuppressWarnings("unchecked")
  public CompletableFuture<?> send(@NotNull MessageType type, @NotNull Message<?> message) {
    for (MessageSubscriber<?> subscriber : getHandlers()) {
      if (subscriber.getType() == type) {
        ((MessageSubscriber<Message<?>>) subscriber).receive(message);
      }
    }

    // Delivery has finished by this point, so there is nothing left to wait for.
    return CompletableFuture.completedFuture(null);
  }
}
