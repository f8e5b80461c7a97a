/*
 * Message that carries a hopper player's JSON data and UUID, and serializes back to the same keys.
 */
package me.selsarel.upgradeablehoppers.core.sync.message.packet;

import com.google.gson.JsonObject;

import java.util.UUID;

import me.selsarel.upgradeablehoppers.core.player.HopperPlayer;
import me.selsarel.upgradeablehoppers.storage.message.Message;

import org.jetbrains.annotations.NotNull;

public class DataPacket extends Message<HopperPlayer> {
  public final JsonObject data;
  public final UUID uuid;

  public DataPacket(HopperPlayer player) {
    super(player);
    this.data = player.getData();
    this.uuid = player.getUUID();
  }

  /**
   * Rebuilds the packet from the keys toJson writes. UUID.fromString throws on a malformed uuid
   * string.
   */
  public DataPacket(JsonObject base, JsonObject json) {
    super(base);
    this.data = json.getAsJsonObject("data");
    this.uuid = UUID.fromString(json.get("uuid").getAsString());
  }

  @Override
  public @NotNull JsonObject toJson() {
    JsonObject json = super.toJson();
    json.addProperty("uuid", uuid.toString());
    json.add("data", data);
    return json;
  }
}
