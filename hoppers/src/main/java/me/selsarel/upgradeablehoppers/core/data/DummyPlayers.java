/*
 * Keeps a concurrent map from UUID to PlayerEntry that is filled by registration and skin updates
 * and read by the name lookups. Registering an online player reuses its entry and only refreshes
 * the name, so a skin set by updateSkins survives later logins. For UUIDs not in the map, getName
 * falls back to the server's offline-player name and then to defaultPlayer, which must be assigned
 * before that last case is reached.
 */
package me.selsarel.upgradeablehoppers.core.data;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.selsarel.upgradeablehoppers.core.player.PlayerEntry;
import me.selsarel.upgradeablehoppers.core.skin.SkinData;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * The name and skin cache of all known players, including the "Steve" and "Server"
 * placeholders.
 */
public class DummyPlayers {
   private final Map<UUID, PlayerEntry> entries = new ConcurrentHashMap<>();
   /**
    * Shown for unknown players.
    */
   public PlayerEntry defaultPlayer;

   /**
    * Registers the players already online, e.g. after a reload.
    */
   public void initialize() {
      Bukkit.getOnlinePlayers().forEach(this::register);
   }

   public PlayerEntry register(PlayerEntry entry) {
      this.entries.put(entry.getUniqueId(), entry);
      return entry;
   }

   /**
    * A known player keeps the entry, with the current name.
    */
   public PlayerEntry register(Player player) {
      PlayerEntry entry = this.entries.get(player.getUniqueId());
      if (entry == null) {
         return register(new PlayerEntry(player.getUniqueId(), player.getName(), null, false));
      }

      entry.setName(player.getName());
      return entry;
   }

   /**
    * Same as register(Player): the entry is reused if known, otherwise created.
    */
   public PlayerEntry add(Player player) {
      return register(player);
   }

   /**
    * The name of an unknown player is the default player's.
    */
   public String getName(UUID uuid) {
      PlayerEntry entry = this.entries.get(uuid);
      if (entry != null) {
         return entry.getName();
      }

      // Covers players seen before the map was filled; the server returns a null name for a UUID
      // it has never seen.
      String name = Bukkit.getOfflinePlayer(uuid).getName();
      return name != null ? name : this.defaultPlayer.getName();
   }

   @Nullable
   public PlayerEntry getByName(String name) {
      // Linear, case-insensitive scan; if two entries share a name, whichever the map yields first
      // is returned.
      for (PlayerEntry entry : this.entries.values()) {
         if (entry.getName().equalsIgnoreCase(name)) {
            return entry;
         }
      }

      return null;
   }

   public void updateSkins(Collection<SkinData.Entry> skins) {
      for (SkinData.Entry skin : skins) {
         // Skins can arrive for players never registered, so the entry is created on demand. The
         // name is then set again so that an existing entry also takes the skin's name.
         PlayerEntry entry = this.entries.computeIfAbsent(skin.uuid, uuid -> new PlayerEntry(uuid, skin.name, null, false));
         entry.setName(skin.name);
         entry.setSkin(skin.skin);
      }
   }
}
