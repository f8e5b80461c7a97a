/*
 * Defines how a sync handler exposes cached transfer requests and builds Redis connection settings
 * from configuration. Both AbstractSyncHandler and EmptySyncHandler implement it.
 */
package me.selsarel.upgradeablehoppers.core.sync;

import me.selsarel.upgradeablehoppers.core.config.ConfigFile;
import me.selsarel.upgradeablehoppers.core.player.HopperPlayer;
import me.selsarel.upgradeablehoppers.teleport.TransferRequest;
import me.selsarel.upgradeablehoppers.shared.data.sync.Redis;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CacheProvider {

  /**
   * Returns a pending transfer request for the given player, or null if there is none.
   */
  @Nullable
  TransferRequest findCachedEntry(@NotNull HopperPlayer hopperPlayer);

  @NotNull
  static Redis.RedisSettings loadRedisSettings(ConfigFile config) {
    return new Redis.RedisSettings(
      config.getStringValue("database.redis.address"),
      config.getInt("database.redis.port"),
      config.getStringValue("database.redis.username"),
      config.getStringValue("database.redis.password"),
      config.getInt("database.redis.database-index"),
      config.getStringValue("database.redis.server-name"),
      config.getBoolean("database.redis.master")
    );
  }
}
