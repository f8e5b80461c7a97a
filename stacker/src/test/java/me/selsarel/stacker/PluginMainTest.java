/*
 * Checks that enable writes the settings file, builds the parts, registers the four stack
 * listeners and covers worlds loaded later, and that stop disables the plugin. It also checks that
 * switching stacking off in settings.yml leaves no listeners and no merging.
 */
package me.selsarel.stacker;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import me.selsarel.GAGFH.stackcache.StackProvider;
import me.selsarel.stacker.listener.ChunkEntityListener;
import me.selsarel.stacker.listener.EntityListener;
import me.selsarel.stacker.listener.ItemListener;
import me.selsarel.stacker.listener.SpawnerListener;

import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.entity.SpawnerSpawnEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.junit.jupiter.api.Test;

import standin.world.Universe;

class PluginMainTest extends StackerServerTest {

  /**
   * Collects the classes of the stacker's own listeners on these four handler lists, so an empty
   * set means it registered none of them.
   */
  private static Set<Class<?>> stackerListeners() {
    return Stream.of(ChunkUnloadEvent.getHandlerList(), EntityDeathEvent.getHandlerList(),
            ItemSpawnEvent.getHandlerList(), SpawnerSpawnEvent.getHandlerList())
        .flatMap(list -> Arrays.stream(list.getRegisteredListeners()))
        .filter(l -> l.getPlugin() == stacker()).map(l -> l.getListener().getClass()).collect(Collectors.toSet());
  }

  @Test
  void startBuildsTheStackerAndWorldsLoadedLaterGetARegistry() {
    PluginMain plugin = stacker();
    assertTrue(plugin.isEnabled());
    assertTrue(new File(folder, "plugins/Stacker/settings.yml").isFile());
    assertTrue(plugin.getEntitySettings().isStackingEnabled());
    assertTrue(plugin.getWorldStackManager().isWorldLoaded(world()));
    assertTrue(plugin.getStackingApi() instanceof StackProvider);
    // The same object, so the API's config is the plugin's settings.
    assertSame(plugin.getEntitySettings(), plugin.getStackingApi().getConfig());
    assertEquals(Set.of(ChunkEntityListener.class, EntityListener.class, ItemListener.class, SpawnerListener.class),
        stackerListeners());
    // A world made after enable gets its registry through onWorldLoad.
    assertTrue(plugin.getWorldStackManager().isWorldLoaded(Universe.createWorld("later")));

    server.stop();
    assertFalse(plugin.isEnabled());
  }

  @Test
  void stackingSwitchedOffRegistersNoListenerAndNoMergeTask() throws Exception {
    // With stacking off, PluginMain skips the listeners and leaves mergeTask null.
    restartWith("entity:\n  stacking:\n    enabled: false\n");
    spawn(EntityType.COW, 0, 0);
    spawn(EntityType.COW, 1, 0);

    merge();

    assertEquals(Set.of(), stackerListeners());
    // Two cows one block apart stay two entities after a full merge cycle.
    assertEquals(2, world().getEntities().size());
  }
}
