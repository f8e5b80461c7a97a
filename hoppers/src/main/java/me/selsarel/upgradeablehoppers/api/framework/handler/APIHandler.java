/*
 * Routes raw string messages to the receiver registered under a server id. Handlers live in one
 * static map shared by all code, and get finds one by id.
 */
package me.selsarel.upgradeablehoppers.api.framework.handler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receiving end of the cross-server API messages addressed to one server id. Each handler
 * registers itself on construction and replaces an earlier one of the same id.
 */
public class APIHandler {

    /**
     * Concurrent map, so handlers can register and be looked up from different threads.
     */
    private static final Map<String, APIHandler> handlers = new ConcurrentHashMap<>();
    private final Consumer<String> receiver;

    public APIHandler(@NotNull String serverId, @NotNull Consumer<String> receiver) {
        this.receiver = receiver;
        // This runs inside the constructor, so the handler can be found by id before the
        // constructor returns.
        handlers.put(serverId, this);
    }

    @Nullable
    public static APIHandler get(String serverId) {
        // Null when no handler registered this id.
        return handlers.get(serverId);
    }

    public void handle(String message) {
        // Passes the message unchanged to the receiver.
        receiver.accept(message);
    }
}
