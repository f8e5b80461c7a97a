/*
 * Holds one plugin's data folder and a loaded flag that initialize sets only once the folder
 * exists or was just created. onLoad repeats initialize when the flag is off or the folder has
 * gone, and onDisable clears the flag so the next onLoad checks the folder again.
 */
package me.selsarel.upgradeablehoppers.shared;

import java.io.File;

import me.selsarel.upgradeablehoppers.shared.logging.LogHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Holder of the shared data folder. The constructor publishes the instance.
 */
public class DataManager {
  @Nullable
  private static DataManager instance;
  private final String pluginName;
  private final File folder;
  private final LogHandler logHandler;
  private boolean loaded;

  public DataManager(String pluginName, String dataPath, LogHandler logHandler) {
    this.pluginName = pluginName;
    this.folder = new File(dataPath);
    this.logHandler = logHandler;
    instance = this;
  }

  @Nullable
  public static DataManager getInstance() {
    return instance;
  }

  public boolean isFor(String dataPath) {
    // File.equals compares the path names, not the folders on disk, so two spellings of one folder
    // are not equal.
    return this.folder.equals(new File(dataPath));
  }

  /**
   * Makes sure the data folder exists.
   */
  public void initialize() {
    // mkdirs runs only when the folder is missing; when it fails, loaded stays false and the next
    // onLoad tries again.
    if (!this.folder.exists() && !this.folder.mkdirs()) {
      this.logHandler.logWarning("Failed to create the data folder of " + this.pluginName + ": " + this.folder.getAbsolutePath());
      return;
    }

    this.loaded = true;
    this.logHandler.logDebug("Data folder of " + this.pluginName + ": " + this.folder.getAbsolutePath());
  }

  /**
   * Called on a cache refresh: a folder removed while running is made again.
   */
  public void onLoad() {
    if (!this.loaded || !this.folder.exists()) {
      initialize();
    }
  }

  public void onDisable() {
    this.loaded = false;
    this.logHandler.logDebug("Data folder of " + this.pluginName + " closed.");
  }
}
