/*
 * Message that carries a batch of skin entries, each holding a name, skin and UUID. The sending
 * side builds it from a non-empty collection. The receiving side rebuilds the entries from the
 * "players" JSON array that toJson writes.
 */
package me.selsarel.upgradeablehoppers.core.sync.message.packet;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import me.selsarel.upgradeablehoppers.core.skin.SkinData;
import me.selsarel.upgradeablehoppers.storage.message.Message;

import org.jetbrains.annotations.NotNull;

public class PlayerSkinsUpdate extends Message<Object> {
  public final Collection<SkinData.Entry> players;

  public PlayerSkinsUpdate(Collection<SkinData.Entry> entries) {
    // The cast to Object makes the call bind to the payload constructor rather than the JsonObject
    // one, since a bare null would match the more specific JsonObject overload.
    super((Object) null);

    // An empty batch is rejected before any state is set. A non-empty collection is stored as the
    // same instance.
    if (entries.isEmpty()) {
      throw new IllegalStateException("Can't publish empty update");
    }

    players = entries;
  }

  public PlayerSkinsUpdate(@NotNull JsonObject base, @NotNull JsonObject json) {
    super(base);
    // The receiving side always gets a new ArrayList, filled in array order.
    players = new ArrayList<>();
    JsonArray array = json.getAsJsonArray("players");

    // Each element must be an object with "name", "skin" and "uuid" keys.
    array.forEach(element -> {
      JsonObject entry = element.getAsJsonObject();

      players.add(new SkinData.Entry(
        entry.get("name").getAsString(),
        entry.get("skin").getAsString(),
        UUID.fromString(entry.get("uuid").getAsString())
      ));
    });
  }

  @Override
  public @NotNull JsonObject toJson() {
    JsonObject json = super.toJson();
    JsonArray array = new JsonArray();

    // Writes the same three keys the JSON constructor reads, so a packet survives a round trip.
    players.forEach(entry -> {
      final JsonObject entryJson = new JsonObject();
      entryJson.addProperty("uuid", entry.uuid.toString());
      entryJson.addProperty("name", entry.name);
      entryJson.addProperty("skin", entry.skin);
      array.add(entryJson);
    });

    json.add("players", array);
    return json;
  }
}
