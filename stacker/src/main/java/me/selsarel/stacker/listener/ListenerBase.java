/*
 * Base class for the listeners. It fetches the world stack manager and the stacking API from the
 * plugin instance once, at construction.
 */
package me.selsarel.stacker.listener;

import me.selsarel.stacker.PluginMain;
import me.selsarel.stacker.api.StackingApi;
import me.selsarel.GAGFH.stackcache.WorldStackManager;

public abstract class ListenerBase {

  protected final WorldStackManager stackManager;
  protected final StackingApi stackingApi;

  /**
   * The plugin instance must already hold both services before any listener is built.
   */
  public ListenerBase() {
    PluginMain plugin = PluginMain.getInstance();
    this.stackManager = plugin.getWorldStackManager();
    this.stackingApi = plugin.getStackingApi();
  }
}
