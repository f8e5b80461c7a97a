/*
 * Redis-backed sync service that registers itself as the core's sync handler when it is built and
 * supplies two message handlers. A transfer request that arrives through publish is saved straight
 * onto the player if the hopper manager already has that player loaded. Otherwise it is parked in
 * an expiring cache keyed by the player's UUID, which findCachedEntry reads later to meet the
 * CacheProvider contract. A skin update is passed directly to the core's dummy-player store.
 */
package me.selsarel.upgradeablehoppers.core.sync;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.player.HopperPlayer;
import me.selsarel.upgradeablehoppers.teleport.Teleportation;
import me.selsarel.upgradeablehoppers.teleport.TransferRequest;
import me.selsarel.upgradeablehoppers.core.sync.message.MessageType;
import me.selsarel.upgradeablehoppers.core.sync.message.packet.PlayerSkinsUpdate;
import me.selsarel.upgradeablehoppers.shared.data.ExpiringCache;
import me.selsarel.upgradeablehoppers.shared.data.sync.Redis;
import me.selsarel.upgradeablehoppers.shared.data.sync.RedisSyncService;
import me.selsarel.upgradeablehoppers.shared.data.sync.listener.SyncListener;
import me.selsarel.upgradeablehoppers.storage.message.MessageHandler;
import me.selsarel.upgradeablehoppers.core.sync.model.Origin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractSyncHandler extends RedisSyncService implements CacheProvider {
  /**
   * Holds transfer requests for players not yet loaded on this server; 60 is passed to
   * ExpiringCache as given.
   */
  private final ExpiringCache<UUID, TransferRequest> cache = new ExpiringCache<>(60);

  public AbstractSyncHandler(@NotNull Redis.RedisSettings settings, SyncListener listener) {
    super(settings, listener);
    // Runs after the superclass constructor, so the core is handed a handler whose base service is
    // already built.
    PluginCore.getInstance().setSyncHandler(this);
  }

  @Override
  protected Collection<MessageHandler<?, ?>> createHandlers() {
    // Wraps List.of in an ArrayList so the returned collection is mutable rather than the
    // immutable list.
    return new ArrayList<>(List.of(
      new MessageHandler<TransferRequest, Teleportation>(MessageType.TELEPORTATION) {
        @Override
        public @Nullable Executor getExecutor() {
          return null;
        }

        @Override
        public TransferRequest deserialize(@NotNull JsonObject json, @NotNull JsonObject server) {
          return new TransferRequest(server, json);
        }

        @Override
        protected void handle(@NotNull Origin origin, @NotNull Teleportation teleportation) {

        }

        @Override
        public Class<TransferRequest> getMessageClass() {
          return TransferRequest.class;
        }

        @Override
        public void publish(@NotNull CharSequence sequence, @NotNull TransferRequest request) {
          // Looks the player up by the request's UUID; a null result means they are not loaded
          // here.
          HopperPlayer player = PluginCore.getInstance().getHopperManager().getPlayerIfPresent(request.player);

          // Keep the request until the player is loaded on this server.
          if (player == null) {
            cache.put(request.player, request);
          } else {
            // Applies the request to the already-loaded player, so it is not cached.
            request.save(player);
          }
        }
      },
      new MessageHandler<PlayerSkinsUpdate, Object>(MessageType.PLAYER_NAMES_SKINS_UPDATED) {
        @Override
        public @Nullable Executor getExecutor() {
          return null;
        }

        @Override
        public PlayerSkinsUpdate deserialize(@NotNull JsonObject json, @NotNull JsonObject server) {
          return new PlayerSkinsUpdate(server, json);
        }

        @Override
        protected void handle(@NotNull Origin origin, @NotNull Object o) {

        }

        @Override
        public Class<PlayerSkinsUpdate> getMessageClass() {
          return PlayerSkinsUpdate.class;
        }

        @Override
        public void publish(@NotNull CharSequence sequence, @NotNull PlayerSkinsUpdate update) {
          // Forwards every entry in the update to the dummy-player store in a single call.
          PluginCore.getInstance().getDummyPlayers().updateSkins(update.players);
        }
      }
    ));
  }

  @Nullable
  @Override
  public final TransferRequest findCachedEntry(@NotNull HopperPlayer hopperPlayer) {
    // Returns a request only if publish cached one for this UUID and the cache still holds it.
    return cache.get(hopperPlayer.getUniqueId());
  }
}
