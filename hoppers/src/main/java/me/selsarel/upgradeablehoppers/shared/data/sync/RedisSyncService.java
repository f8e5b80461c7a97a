/*
 * Outgoing messages are turned into JSON, tagged with their type name and published on a
 * background task. Incoming text is parsed on the subscriber thread and dispatched to each handler
 * whose type name matches. The listener hears true once the subscription thread has started, and
 * false when that thread ends or cannot start.
 */
package me.selsarel.upgradeablehoppers.shared.data.sync;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;

import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.network.SyncHandler;
import me.selsarel.upgradeablehoppers.core.sync.message.MessageType;
import me.selsarel.upgradeablehoppers.shared.data.sync.listener.SyncListener;
import me.selsarel.upgradeablehoppers.storage.message.Message;
import me.selsarel.upgradeablehoppers.storage.message.MessageHandler;

import org.jetbrains.annotations.NotNull;

/**
 * The bus between servers over one Redis channel. Each message carries its type; a received one
 * goes to the handler of that type when it is meant for this server.
 */
public abstract class RedisSyncService extends SyncHandler {
  private static final String CHANNEL = "upgradeablehoppers";
  protected final Redis.RedisSettings settings;
  private final Redis redis;
  private final Collection<MessageHandler<?, ?>> handlers;

  public RedisSyncService(@NotNull Redis.RedisSettings settings, SyncListener listener) {
    this.settings = settings;
    this.redis = new Redis(settings);
    // The handlers are built before subscribing, so receive never sees the collection unset.
    this.handlers = createHandlers();
    try {
      this.redis.subscribe(CHANNEL, this::receive, () -> listener.onConnectionChange(false));
      listener.onConnectionChange(true);
    } catch (IOException e) {
      PluginCore.logError("Failed to connect to Redis at " + settings.address + ":" + settings.port, e);
      listener.onConnectionChange(false);
    }
  }

  protected abstract Collection<MessageHandler<?, ?>> createHandlers();

  @Override
  public CompletableFuture<?> send(@NotNull MessageType type, @NotNull Message<?> message) {
    JsonObject json = message.toJson();
    json.addProperty("type", type.name());
    // With no executor given, runAsync uses the common fork-join pool; a publish failure completes
    // the future with a CompletionException.
    return CompletableFuture.runAsync(() -> {
      try {
        this.redis.publish(CHANNEL, json.toString());
      } catch (IOException e) {
        throw new CompletionException(e);
      }
    });
  }

  private void receive(String channel, String text) {
    try {
      JsonObject json = JsonParser.parseString(text).getAsJsonObject();
      // For a message without a type, get returns null; the resulting exception is caught below
      // and only logged.
      String type = json.get("type").getAsString();
      for (MessageHandler<?, ?> handler : this.handlers) {
        if (handler.getType().name().equals(type)) {
          // Every matching handler gets the message, not only the first.
          dispatch(handler, channel, json);
        }
      }
    } catch (Throwable e) {
      PluginCore.logError("Failed to read Redis message.", e);
    }
  }

  private <T extends Message<V>, V> void dispatch(MessageHandler<T, V> handler, String channel, JsonObject json) {
    T message = handler.deserialize(json, json.getAsJsonObject("server"));
    // A message for which isForServer is false is dropped before any handler work.
    if (!message.isForServer()) {
      return;
    }

    Runnable task = () -> {
      try {
        handler.publish(channel, message);
      } catch (Throwable e) {
        handler.logError(e);
      }
    };
    Executor executor = handler.getExecutor();
    // Without an executor the handler runs on the Redis subscriber thread, so the next message
    // waits until it returns.
    if (executor == null) {
      task.run();
    } else {
      executor.execute(task);
    }
  }
}
