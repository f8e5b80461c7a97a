/*
 * Holds one player's uuid, name, optional language and skin, built either from a stored JSON
 * object or directly from values. Only the name and the skin can change afterwards; the uuid and
 * the cached flag are fixed.
 */
package me.selsarel.upgradeablehoppers.core.player;

import com.google.gson.JsonObject;

import java.util.UUID;

import me.selsarel.upgradeablehoppers.core.util.JsonUtils;

import org.jetbrains.annotations.Nullable;

/**
 * The stored name, language and skin of a player, online or not. A cached entry is kept in
 * memory only.
 */
public class PlayerEntry {
   protected final UUID uuid;
   protected String name;
   @Nullable
   protected String language;
   @Nullable
   protected String skin;
   protected final boolean cached;

   public PlayerEntry(JsonObject data) {
      // The uuid and name keys are required, because a missing key makes get return null and the
      // chained call fails. Language and skin may be absent.
      this.uuid = UUID.fromString(data.get("uuid").getAsString());
      this.name = data.get("name").getAsString();
      this.language = JsonUtils.getString(data, "language");
      this.skin = JsonUtils.getString(data, "skin");
      this.cached = false;
   }

   /**
    * The skin is left null here until setSkin is called.
    */
   public PlayerEntry(UUID uuid, String name, @Nullable String language, boolean cached) {
      this.uuid = uuid;
      this.name = name;
      this.language = language;
      this.cached = cached;
   }

   public UUID getUniqueId() {
      return this.uuid;
   }

   public String getName() {
      return this.name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setSkin(@Nullable String skin) {
      this.skin = skin;
   }

}
