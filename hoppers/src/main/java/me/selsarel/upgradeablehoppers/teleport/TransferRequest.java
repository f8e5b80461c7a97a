/*
 * Carries a teleportation to another server as a message: it holds the destination, the player's
 * UUID and the teleport type as a string key, writes them into the base message JSON, and rebuilds
 * them from a JSON data object.
 */
package me.selsarel.upgradeablehoppers.teleport;

import com.google.gson.JsonObject;

import java.util.UUID;

import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.player.HopperPlayer;
import me.selsarel.upgradeablehoppers.storage.message.Message;

import org.jetbrains.annotations.NotNull;

public class TransferRequest extends Message<Teleportation> {

    public final StoredLocation destination;
    public final UUID player;
    public final String key;

    @Override
    @NotNull
    public JsonObject toJson() {
        JsonObject object = super.toJson();
        object.add("destination", this.destination.toJsonObject());
        object.addProperty("player", this.player.toString());
        object.addProperty("key", this.key);
        return object;
    }

    /**
     * Fields come from data, not json; its keys must match those toJson writes, and a missing key
     * throws.
     */
    public TransferRequest(JsonObject json, JsonObject data) {
        super(json);
        this.destination = StoredLocation.fromJson(data.getAsJsonObject("destination"));
        this.player = UUID.fromString(data.get("player").getAsString());
        this.key = data.get("key").getAsString();
    }

    public TransferRequest(Teleportation teleportation) {
        // The destination's server name goes to the base message, and key stores the type's
        // toString, read back later as a plain string.
        super(teleportation.getTarget().getServerName(), teleportation);
        this.destination = teleportation.getTarget();
        this.player = teleportation.getPlayerHolder().getUUID();
        this.key = teleportation.getType().toString();
    }

    public void save(HopperPlayer hopperPlayer) {
        PluginCore.getInstance().getSettings().handleTransfer(hopperPlayer, this);
    }
}
