/*
 * Base for messages passed between servers, each carrying a payload plus sender and target server
 * names. Messages built locally take their sender from this server's name. Messages rebuilt from
 * JSON recover only the routing fields and leave the payload null.
 */
package me.selsarel.upgradeablehoppers.storage.message;

import com.google.gson.JsonObject;

import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.util.JsonUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Message<V> {
    /**
     * Gson skips transient fields, so reflective serialization never writes the payload.
     */
    protected final transient V value;
    protected String sender;
    @Nullable
    protected String target;

    public Message(V value) {
        this(null, value);
    }

    public Message(@Nullable String target, V value) {
        this.value = value;
        this.target = target;
        this.sender = PluginCore.getInstance().getStorage().getServerInfo().serverName;
    }

    public Message(@NotNull JsonObject obj) {
        this.target = JsonUtils.getString(obj, "target");
        this.sender = obj.get("sender").getAsString();

        // Only the routing fields are restored here, so getValue returns null for rebuilt
        // messages.
        this.value = null;
    }

    @NotNull
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        JsonObject server = new JsonObject();
        server.addProperty("sender", this.sender);
        server.addProperty("target", this.target);
        json.add("server", server);
        return json;
    }

    /*
    A message is for this server if it was posted by another server without a target, or if it explicitly
    targets this server.
     */
    public boolean isForServer() {
        // && binds tighter than ||: if this server is "b", the sender is "a" and the target is
        // null, the first clause gives true.
        return !PluginCore.getInstance().getStorage().getServerInfo().serverName.equals(this.getSender()) && this.target == null
                || PluginCore.getInstance().getStorage().getServerInfo().serverName.equals(this.target);
    }

    public String getSender() {
        return this.sender;
    }

    public final V getValue() {
        return this.value;
    }
}
