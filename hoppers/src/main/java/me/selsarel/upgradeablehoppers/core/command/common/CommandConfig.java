/*
 * Carries the permission prefix that commands append their own nodes to, and reads the root
 * command's aliases from a value cached in the plugin configuration.
 */
package me.selsarel.upgradeablehoppers.core.command.common;

import java.util.ArrayList;
import java.util.List;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;

/**
 * Settings shared by a root command and the groups built from it.
 */
public class CommandConfig {

    public final String permissionPrefix;

    public CommandConfig(String permissionPrefix) {
        this.permissionPrefix = permissionPrefix;
    }

    /**
     * The extra labels of the root command, from the config option command.aliases.
     */
    public List<String> getAliases() {
        List<String> result = new ArrayList<>();

        // getCached reads only values stored at run time under this key, so the list is empty
        // until something caches it; each entry is turned into a lower-case string.
        for (Object alias : UpgradeableHoppers.getInstance().getConfiguration().getCached("command.aliases")) {
            result.add(String.valueOf(alias).toLowerCase());
        }

        return result;
    }
}
