/*
 * Keeps stack registries and entity AI in step with chunk loading. When a chunk unloads, every
 * stack inside it is removed from that world's registry. When a chunk loads, AI is stripped from
 * its entities if the settings ask for that.
 */
package me.selsarel.stacker.listener;

import me.selsarel.stacker.PluginMain;
import me.selsarel.stacker.entity.world.StackedEntityWorld;
import me.selsarel.stacker.settings.EntityStackSettings;
import me.selsarel.upgradeablehoppers.core.util.EntityUtil;

import org.bukkit.Chunk;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;

public class ChunkEntityListener extends ListenerBase implements Listener {

  @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
  public void onChunkUnload(ChunkUnloadEvent event) {
    StackedEntityWorld worldStack = stackManager.getWorldStack(event.getWorld());
    // A world without a registry has no stacks to forget.
    if (worldStack == null) {
      return;
    }

    Chunk chunk = event.getChunk();
    // getEntitiesInChunk returns a separate list, so removing entries from the map does not
    // disturb this loop.
    worldStack.getEntitiesInChunk(chunk.getX(), chunk.getZ()).forEach(stack -> {
      worldStack.removeEntity(stack.getUniqueId());
    });
  }

  @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
  public void onChunkLoad(ChunkLoadEvent event) {
    EntityStackSettings settings = PluginMain.getInstance().getEntitySettings();
    // AI is stripped only when pushing removal is enabled. shouldRemoveAi then decides for each
    // entity by its type.
    if (settings.isAiPushingRemoved()) {
      Chunk chunk = event.getChunk();
      EntityUtil
          .removeAiInChunk(chunk.getWorld(), chunk.getX(), chunk.getZ(),
              entity -> settings.shouldRemoveAi(entity.getType()));
    }
  }
}
