/*
 * Message that identifies a Bukkit player by UUID only, stored under the "player" key.
 */
package me.selsarel.upgradeablehoppers.core.sync.message.packet;

import com.google.gson.JsonObject;

import java.util.UUID;

import me.selsarel.upgradeablehoppers.storage.message.Message;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class PlayerPacket extends Message<Player> {
  public final UUID playerId;

  public PlayerPacket(Player player) {
    super(player);
    this.playerId = player.getUniqueId();
  }

  /**
   * Reads back the "player" key written by toJson; a malformed UUID string makes fromString throw.
   */
  public PlayerPacket(JsonObject base, JsonObject json) {
    super(base);
    this.playerId = UUID.fromString(json.get("player").getAsString());
  }

  @Override
  public @NotNull JsonObject toJson() {
    JsonObject json = super.toJson();
    json.addProperty("player", playerId.toString());
    return json;
  }
}
