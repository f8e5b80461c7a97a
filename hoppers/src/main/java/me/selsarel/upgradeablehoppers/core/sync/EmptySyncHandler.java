package me.selsarel.upgradeablehoppers.core.sync;

import java.util.Collection;
import java.util.Collections;

import me.selsarel.upgradeablehoppers.core.player.HopperPlayer;
import me.selsarel.upgradeablehoppers.teleport.TransferRequest;
import me.selsarel.upgradeablehoppers.shared.data.sync.LocalSyncService;
import me.selsarel.upgradeablehoppers.shared.data.sync.Redis;
import me.selsarel.upgradeablehoppers.shared.data.sync.handler.MessageSubscriber;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EmptySyncHandler extends LocalSyncService implements CacheProvider {

  public EmptySyncHandler(@NotNull Redis.RedisSettings settings) {
    super(settings);
  }

  @Nullable
  @Override
  public final TransferRequest findCachedEntry(@NotNull HopperPlayer hopperPlayer) {
    // No requests are ever cached here, so the lookup always comes back empty.
    return null;
  }

  @Override
  public Collection<MessageSubscriber<?>> getHandlers() {
    // With an empty handler list, no incoming message type is subscribed.
    return Collections.emptyList();
  }
}
