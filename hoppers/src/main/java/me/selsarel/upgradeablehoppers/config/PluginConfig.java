/*
 * Holds the plugin's main settings as one shared instance and copies several options into static
 * switches on HopperTransferTask, ThrottledTask and AbstractNamedHopper each time the values load.
 * create builds the instance, and its constructor calls load() before returning. loadValues builds
 * the enabled-world set. It also registers listeners that rebuild the world set, the command alias
 * set and the default flag list when those options change. The two level lookups scan numbered
 * option entries upward until an entry reads 0.
 */
package me.selsarel.upgradeablehoppers.config;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;

import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.config.ConfigFile;
import me.selsarel.upgradeablehoppers.core.config.LoadPriority;
import me.selsarel.upgradeablehoppers.core.player.HopperPlayer;
import me.selsarel.upgradeablehoppers.hopper3.AbstractNamedHopper;
import me.selsarel.upgradeablehoppers.task.HopperTransferTask;
import me.selsarel.upgradeablehoppers.task.ThrottledTask;
import me.selsarel.upgradeablehoppers.teleport.TransferRequest;
import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.api.enums.HopperFlag;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * Singleton holding the main settings. Besides reading options, loading writes several of them
 * into static fields on HopperTransferTask, ThrottledTask and AbstractNamedHopper, so those fields
 * follow the current config.
 */
public class PluginConfig extends ConfigFile {

    /**
     * Built once per object from the plugin instance, so every caller of getKey() gets the same
     * namespaced key.
     */
    private final NamespacedKey key = new NamespacedKey(UpgradeableHoppers.instance, "UpgradeableHoppers");
    private HashSet<String> enabledWorlds;
    private static PluginConfig instance;

    @Override
    public LoadPriority getType() {
        return LoadPriority.NORMAL;
    }

    @Override
    public void addMetrics(ImmutableMap.Builder<String, Object> builder) {

    }

    public NamespacedKey getKey() {
        return this.key;
    }

    public NamespacedKey getKey(String key) {
        return createKey(key);
    }

    public static PluginConfig getInstance() {
        return instance;
    }

    /**
     * The default flags of new hoppers, parsed from hopper.default-settings.
     */
    public Collection<HopperFlag> getFlags(String key) {
        return getCached(key);
    }

    /**
     * The plugin version recorded by the previous run, empty on a fresh install.
     */
    public String getPreviousVersion() {
        return PluginCore.getCachedVersion();
    }

    /**
     * Where the update check looks for the latest version; empty turns the check off.
     */
    public String getUpdateSource() {
        return getText("general.update-source");
    }

    public boolean isHologramsEnabled() {
        return getBoolean("integration.holograms.enabled");
    }

    public boolean isDisplayEnabled() {
        return getBoolean("integration.display.enabled");
    }

    @Nullable
    public ConfigurationSection getDisplaySettings() {
        return getFileConfig().getConfigurationSection("integration.display");
    }

    /**
     * A player sent here from another server is put at the requested destination once on the
     * main thread.
     */
    public void handleTransfer(HopperPlayer hopperPlayer, TransferRequest request) {
        PluginCore.getScheduler().runTask(() -> {
            // The player and the destination are resolved inside the task, so the null check
            // reflects the state when the task runs; if either is null the transfer is dropped
            // without teleporting.
            Player player = hopperPlayer.getPlayer();
            Location location = request.destination.toLocation();
            if (player != null && location != null) {
                player.teleport(location);
            }
        });
    }

    private PluginConfig(UpgradeableHoppers plugin) {
        super(plugin, plugin.getDataFolder().getAbsolutePath(), "config", "[Config]");
        this.load();
    }

    /**
     * Later calls for the same plugin instance return the first instance.
     */
    public static PluginConfig create(UpgradeableHoppers plugin) {
        // Comparing the plugin object gives a new plugin object a fresh instance instead of one
        // built for a previous plugin object.
        if (instance == null || instance.plugin != plugin) {
            instance = new PluginConfig(plugin);
        }

        return instance;
    }

    public boolean isWorldEnabled(World world) {
        // World names must match an entry of general.worlds exactly, and a "*" entry enables every
        // world; the set must already have been filled by loadValues.
        return this.enabledWorlds.contains(world.getName()) || this.enabledWorlds.contains("*");
    }

    @Override
    protected void loadValues(boolean firstLoad) {
        // The first set is read directly here, and the listener below replaces it whenever
        // general.worlds changes later.
        this.enabledWorlds = new HashSet<>(this.getList("general.worlds"));
        this.addListener("general.worlds", () -> {
            List<String> list = this.getList("general.worlds");
            HashSet<String> set;
            // A missing list becomes an empty set, so isWorldEnabled then returns false for every
            // world.
            if (list == null) {
                set = new HashSet<>();
            } else {
                set = new HashSet<>(list);
            }

            this.enabledWorlds = set;
            this.setValue("general.worlds", set);
        });

        // ThrottledTask.enabled follows the option's value each time this listener fires.
        this.addListener("optimization.inv-sync", option -> ThrottledTask.enabled = option.getValue());

        this.addListener("hopper.default-settings", () -> {
            List<String> settings = this.getList("hopper.default-settings");
            List<HopperFlag> defaultFlags = new ArrayList<>();

            // Names are upper-cased before matching a HopperFlag constant, so case in the file
            // does not matter; an unknown name logs a warning and is skipped, and the remaining
            // names are still parsed.
            for (String name : settings) {
                HopperFlag flag;
                try {
                    flag = HopperFlag.valueOf(name.toUpperCase());
                } catch (IllegalArgumentException e) {
                    this.log(Level.WARNING, "Invalid setting name: " + name + " Option: hopper.default-settings");
                    continue;
                }

                defaultFlags.add(flag);
            }

            // The parsed flags are stored under h.default, not under the option's own path.
            this.setValue("h.default", defaultFlags);
        });
        this.ignoreKeys("t", "s", "l", "o", "d", "ttl", "levels", "type");
        this.addListener("command.aliases", () -> {
            List<String> list = this.getList("command.aliases");
            HashSet<String> set;
            if (list == null) {
                set = new HashSet<>();
            } else {
                set = new HashSet<>(list);
            }

            this.setValue("command.aliases", set);
        });
        // These statics are assigned directly rather than through listeners, so they change only
        // when loadValues runs again.
        HopperTransferTask.strictMode = this.getBoolean("optimization.redstone.pause-on-signal");
        HopperTransferTask.updateBlockStates = this.getBoolean("optimization.redstone.update-signal.enabled");
        // Precise updates only count when signal updates are on; otherwise verbose is forced off
        // whatever the precise option says.
        if (HopperTransferTask.updateBlockStates) {
            HopperTransferTask.verbose = this.getBoolean("optimization.redstone.update-signal.precise");
        } else {
            HopperTransferTask.verbose = false;
        }

        AbstractNamedHopper.cooldownEnabled = this.getBoolean("optimization.full-cooldown");
    }

    // growth_interval values decrease per level, so its comparison is inverted
    public int findLevelBelow(String option, int value) {
        // Level 1 is never looked up: entries are read from option.2.value upward, and level
        // counts the entries seen. The result is the level just before the first entry whose value
        // exceeds value, or the last configured level if none does. Example: with entries 2=10 and
        // 3=20, value 15 returns 2, value 5 returns 1, and value 25 reaches entry 4, which reads
        // 0, and returns 3.
        int level = 1;
        int x;
        if (!option.equals("growth_interval")) {
            for (x = 2; x < 1000000; ++x) {
                int val = this.getInt(option + "." + x + ".value");
                if (val == 0) {
                    return level;
                }

                ++level;
                if (val > value) {
                    return x - 1;
                }
            }

            return level;
        } else {
            // This branch stops at the first entry whose value is smaller than value. Example:
            // with entries 2=40 and 3=20, value 30 returns 2.
            for (x = 2; x < 1000000; ++x) {
                int val = this.getInt(option + "." + x + ".value");
                if (val == 0) {
                    break;
                }

                ++level;
                if (val < value) {
                    return x - 1;
                }
            }

            return level;
        }
    }

    public int findLevelAbove(String option, int value) {
        // Same scan as findLevelBelow, but it returns the level of the first entry that passes the
        // test rather than the one before it. Example: with entries 2=10 and 3=20, value 15
        // returns 3 and value 5 returns 2. If no entry passes, the last configured level is
        // returned.
        int level = 1;
        int x;
        if (!option.equals("growth_interval")) {
            for (x = 2; x < 1000000; ++x) {
                int val = this.getInt(option + "." + x + ".value");
                if (val == 0) {
                    return level;
                }

                ++level;
                if (val > value) {
                    return x;
                }
            }

            return level;
        } else {
            for (x = 2; x < 1000000; ++x) {
                int val = this.getInt(option + "." + x + ".value");
                if (val == 0) {
                    break;
                }

                ++level;
                if (val < value) {
                    return x;
                }
            }

            return level;
        }
    }
}
