/*
 * Declares the player data operations a subclass must provide and shares only the plug-in
 * reference; nothing is implemented here. Lookups come in three strengths: getPlayerIfPresent may
 * return null, getPlayerOrDummy is declared non-null, and getPlayer takes an online Player.
 * Loading returns a future per data type, while updates work by uuid and type and give no result.
 */
package me.selsarel.upgradeablehoppers.core.storage;

import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import me.selsarel.upgradeablehoppers.common.player.data.PlayerDataType;
import me.selsarel.upgradeablehoppers.common.storage.backend.impl.StorageBackend;
import me.selsarel.upgradeablehoppers.common.util.Pair;
import me.selsarel.upgradeablehoppers.core.player.HopperPlayer;
import me.selsarel.upgradeablehoppers.core.player.PlayerEntry;
import me.selsarel.upgradeablehoppers.core.storage.handler.DataHandler;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The core's player data manager. A plug-in specialises it for its own data.
 */
public abstract class DataManager {
  protected final JavaPlugin plugin;

  public DataManager(JavaPlugin plugin) {
    this.plugin = plugin;
  }

  protected abstract DataHandler getDataHandler();

  public abstract void setup();

  /**
   * Counterpart of deserializeEntry: this one builds an entry from separate values, the other from
   * a stored JSON object.
   */
  public abstract PlayerEntry createEntry(UUID uuid, String name, @Nullable String language, boolean cached);

  public abstract PlayerEntry deserializeEntry(JsonObject object);

  @Nullable
  public abstract HopperPlayer getPlayerIfPresent(UUID uuid);

  @NotNull
  public abstract HopperPlayer getPlayerOrDummy(UUID uuid);

  @NotNull
  public abstract HopperPlayer getPlayer(Player player);

  public abstract Collection<? extends HopperPlayer> getAllPlayers();

  @NotNull
  public abstract StorageBackend getStorageBackend();

  public abstract CompletableFuture<? extends HopperPlayer> loadPlayerData(@NotNull Player player, @NotNull PlayerDataType type);

  public abstract void updatePlayerData(@NotNull UUID uuid, @NotNull PlayerDataType type);

  /**
   * Pairs of uuid and stored name. The method is protected, so only subclasses and this package
   * can call it.
   */
  protected abstract Collection<Pair<UUID, String>> getPlayerNames();
}
