/*
 * A static slot holding the API instance that init stores and getAPI returns.
 */
package me.selsarel.upgradeablehoppers.api.handler;

import me.selsarel.upgradeablehoppers.api.UpgradeableHoppersAPI;

/**
 * Holds the API instance published at load.
 */
public class APIHandler {

    private static UpgradeableHoppersAPI api;

    public static void init(UpgradeableHoppersAPI instance) {
        api = instance;
    }

    /**
     * Null until init has been called.
     */
    public static UpgradeableHoppersAPI getAPI() {
        return api;
    }
}
