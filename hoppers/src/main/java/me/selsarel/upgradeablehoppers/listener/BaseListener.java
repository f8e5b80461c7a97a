/*
 * Base listener that captures the plugin's hopper manager as dataManager and calls the
 * initialize() hook from its constructor.
 */
package me.selsarel.upgradeablehoppers.listener;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.hopper2.HopperManager;

public abstract class BaseListener {

    public final HopperManager dataManager = UpgradeableHoppers.instance.database;

    public BaseListener() {
        initialize();
    }

    public void initialize() {
    }
}
