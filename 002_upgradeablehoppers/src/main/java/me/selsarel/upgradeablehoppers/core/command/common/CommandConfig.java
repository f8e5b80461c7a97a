package me.selsarel.upgradeablehoppers.core.command.common;

import java.util.ArrayList;
import java.util.List;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;

import org.bukkit.plugin.Plugin;

/**
 * Settings shared by a root command and the groups built from it.
 */
public class CommandConfig {

    public final Plugin plugin;
    public final String pluginName;
    public final String label;
    public final String permissionPrefix;

    public CommandConfig(Plugin plugin, String pluginName, String label, String permissionPrefix) {
        this.plugin = plugin;
        this.pluginName = pluginName;
        this.label = label;
        this.permissionPrefix = permissionPrefix;
    }

    /**
     * The extra labels of the root command, from the config option command.aliases.
     */
    public List<String> getAliases() {
        List<String> result = new ArrayList<>();

        for (Object alias : UpgradeableHoppers.getInstance().getConfiguration().getCached("command.aliases")) {
            result.add(String.valueOf(alias).toLowerCase());
        }

        return result;
    }
}
