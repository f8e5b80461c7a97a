/*
 * Enables the stacker by building its settings, storage, world stack manager, stacking API, entity
 * filter and name provider in that order. It then registers its stack listeners and merge task
 * only when the settings enable stacking. Other classes reach these objects through the static
 * instance. Worlds loaded after enable get their registry through the world-load handler.
 */
package me.selsarel.stacker;

import me.selsarel.GAGFH.itemmerge.EntityMergeTask;
import me.selsarel.GAGFH.stackcache.StackProvider;
import me.selsarel.GAGFH.stackcache.WorldStackManager;
import me.selsarel.stacker.api.NameProvider;
import me.selsarel.stacker.api.StackingApi;
import me.selsarel.stacker.filter.EntityFilter;
import me.selsarel.stacker.listener.ChunkEntityListener;
import me.selsarel.stacker.listener.EntityListener;
import me.selsarel.stacker.listener.ItemListener;
import me.selsarel.stacker.listener.SpawnerListener;
import me.selsarel.stacker.settings.EntityStackSettings;
import me.selsarel.stacker.stack.storage.EntityStackStorage;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Start class of the stacker. It uses the hopper plugin's core, so it depends on that plugin.
 */
public class PluginMain extends JavaPlugin implements Listener {

  /**
   * Seconds between two merge runs.
   */
  private static final long MERGE_INTERVAL = 5;

  /**
   * Set in onEnable and never cleared here, so getInstance gives null before enable.
   */
  private static PluginMain instance;

  private EntityStackSettings entitySettings;
  private EntityStackStorage storage;
  private WorldStackManager worldStackManager;
  private StackingApi stackingApi;
  private EntityFilter entityFilter;
  private NameProvider nameProvider;
  private EntityMergeTask mergeTask;

  public static PluginMain getInstance() {
    return instance;
  }

  /**
   * Each object needs the ones built before it; the listeners read the manager and the API when
   * they are created.
   */
  @Override
  public void onEnable() {
    // Set before anything is built, because code such as StackCache reaches the world stack
    // manager through getInstance.
    instance = this;

    entitySettings = new EntityStackSettings(this, "settings", "settings.yml");
    storage = new EntityStackStorage(this);
    worldStackManager = new WorldStackManager(storage);
    // Covers the worlds already loaded at enable; later ones arrive through onWorldLoad.
    worldStackManager.loadWorlds();
    stackingApi = new StackProvider(this, worldStackManager);
    entityFilter = new EntityFilter();
    // No other name is given, so each stack shows its default name.
    nameProvider = stack -> null;

    PluginManager pluginManager = getServer().getPluginManager();
    // Always registered, so worlds loaded later are added even with stacking switched off.
    pluginManager.registerEvents(this, this);
    if (entitySettings.isStackingEnabled()) {
      pluginManager.registerEvents(new ChunkEntityListener(), this);
      pluginManager.registerEvents(new EntityListener(), this);
      pluginManager.registerEvents(new ItemListener(), this);
      pluginManager.registerEvents(new SpawnerListener(), this);
      // Made only when stacking is enabled, so mergeTask stays null otherwise and onDisable must
      // check for it. At 20 ticks a second, MERGE_INTERVAL of 5 gives the 100-tick cycle the tests
      // wait for.
      mergeTask = new EntityMergeTask(MERGE_INTERVAL);
    }
  }

  @Override
  public void onDisable() {
    // The merge task runs under the hopper plugin, so it is stopped here.
    if (mergeTask != null) {
      mergeTask.stop();
    }
  }

  @EventHandler
  public void onWorldLoad(WorldLoadEvent event) {
    // Gives a world loaded after enable its own stack registry.
    worldStackManager.loadWorld(event.getWorld());
  }

  public EntityStackSettings getEntitySettings() {
    return entitySettings;
  }

  public EntityStackStorage getStorage() {
    return storage;
  }

  public WorldStackManager getWorldStackManager() {
    return worldStackManager;
  }

  public StackingApi getStackingApi() {
    return stackingApi;
  }

  public EntityFilter getEntityFilter() {
    return entityFilter;
  }

  public NameProvider getNameProvider() {
    return nameProvider;
  }
}
