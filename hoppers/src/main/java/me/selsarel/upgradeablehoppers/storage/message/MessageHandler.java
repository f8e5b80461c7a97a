/*
 * Base for handlers of one message kind, keyed by an enum type. Subclasses turn JSON into
 * messages, publish them to a room and process their values through handle, which send calls
 * directly with the SENDER origin.
 */
package me.selsarel.upgradeablehoppers.storage.message;

import com.google.gson.JsonObject;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.sync.model.Origin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MessageHandler<T extends Message<V>, V> {
    @NotNull
    private final Enum<?> type;

    @Nullable
    public Executor getExecutor() {
        return EXECUTOR;
    }

    public MessageHandler(@NotNull Enum<?> redisType) {
        this.type = redisType;
    }

    @NotNull
    public final Enum<?> getType() {
        return this.type;
    }

    /**
     * One thread is shared by every handler, so tasks given to it run one at a time in the order
     * they were submitted.
     */
    public static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    public abstract T deserialize(@NotNull JsonObject json, @NotNull JsonObject server);

    /**
     * Wraps the message's toString in an IllegalStateException so it is logged with a stack trace
     * under originator.
     */
    protected final void logInvalidState(String originator, T obj) {
        PluginCore.logError(originator, new IllegalStateException("Invalid redis state: " + obj.toString()));
    }

    public final void logError(Throwable throwable) {
        PluginCore.logError("Failed to handle redis topic: " + this.type.toString(), throwable);
    }

    /*
    Handles the value. Its origin tells whether it was sent from this server or another one.
     */
    protected abstract void handle(@NotNull Origin origin, @NotNull V value);

    public abstract Class<T> getMessageClass();

    /*
    Handles the value on this server as its sender.
     */
    public final void send(@NotNull V value) {
        this.handle(Origin.SENDER, value);
    }

    public abstract void publish(@NotNull CharSequence room, @NotNull T message);
}
