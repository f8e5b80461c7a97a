package me.selsarel.upgradeablehoppers.core.data.storage;

import me.selsarel.upgradeablehoppers.core.util.server.ServerInfo;
import me.selsarel.upgradeablehoppers.hopper2.HopperManager;

/**
 * The core's storage handle: the facts about this server and the data manager behind it.
 */
public class Storage {
  private final ServerInfo serverInfo;
  private final HopperManager hopperManager;

  public Storage(ServerInfo serverInfo, HopperManager hopperManager) {
    this.serverInfo = serverInfo;
    this.hopperManager = hopperManager;
  }

  public ServerInfo getServerInfo() {
    return this.serverInfo;
  }

  /**
   * Writes the changes still pending. The connection stays open until the plug-in closes the data
   * manager itself.
   */
  public void close() {
    this.hopperManager.save(false);
  }
}
