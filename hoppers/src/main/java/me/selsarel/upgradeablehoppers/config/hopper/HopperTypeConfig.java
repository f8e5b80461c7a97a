/*
 * Reads the hoppers section of its file into HopperType objects keyed by normalized name, fills
 * each type's level lists, and offers lookups by name and by the type tag stored on an item.
 * loadConfig reads the types once: a later call returns early while any types exist. After
 * reading, it adds a default "normal" type if none was configured and gives every type a one-level
 * list for any setting it lacks. It then caps the "chunk" type's suction radius at the server view
 * distance and records the largest suction radius across all types. That order lets the final
 * radius pass find a suction radius list for every type.
 */
package me.selsarel.upgradeablehoppers.config.hopper;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.config.ConfigFile;
import me.selsarel.upgradeablehoppers.core.config.LoadPriority;
import me.selsarel.upgradeablehoppers.core.util.RecipeKit;
import me.selsarel.upgradeablehoppers.core.util.server.ServerInfo;
import me.selsarel.upgradeablehoppers.core.util.TextKit;
import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.chunk.LoadMode;
import me.selsarel.upgradeablehoppers.command.GetCommand;
import me.selsarel.upgradeablehoppers.config.PluginConfig;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HopperTypeConfig extends ConfigFile {

    /**
     * Keys are normalized type names, and the lookups lower-case their argument before reading the
     * map.
     */
    private final Map<String, HopperType> hopperTypes = new HashMap<>();
    /**
     * Type names in the order they were loaded; the fallback "normal" is added last when it has to
     * be created.
     */
    public List<String> hopperTypeNames = new ArrayList<>();
    /**
     * Set from a configured "normal" entry or from the fallback built at the end of loadConfig,
     * and returned for names that match no type.
     */
    private HopperType normalType;
    private int maxRadius;
    private boolean anyDirectSuction;

    public HopperTypeConfig() {
        super(UpgradeableHoppers.getInstance(), "hoppers", "Hoppers");
        this.loadFile();
    }

    @Override
    public LoadPriority getType() {
        return LoadPriority.NORMAL;
    }

    @Override
    public void addMetrics(ImmutableMap.Builder<String, Object> builder) {

    }

    @Nullable
    public HopperType getHopperType(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return null;
        }

        PersistentDataContainer container = meta.getPersistentDataContainer();
        // The type name is read from the item's persistent data under the "type" key created
        // through PluginConfig. An item without that tag gives null, while a tagged item with an
        // unknown name falls back to the normal type.
        NamespacedKey key = PluginConfig.getInstance().createKey("type");
        if (container.has(key, PersistentDataType.STRING)) {
            try {
                return this.getHopperTypeOrDefault(container.getOrDefault(key, PersistentDataType.STRING, normalType.name));
            } catch (IllegalArgumentException ignored) {

            }
        }

        return null;
    }

    @NotNull
    public HopperType getHopperTypeOrDefault(String name) {
        // Unknown names give the normal type rather than null; findHopperType is the variant that
        // returns null.
        return this.hopperTypes.getOrDefault(name.toLowerCase(), this.normalType);
    }

    @NotNull
    public HopperType getHopperType(String name) {
        return getHopperTypeOrDefault(name);
    }

    @Nullable
    public HopperType findHopperType(String name) {
        return this.hopperTypes.get(name.toLowerCase());
    }

    public int getMaxRadius() {
        return this.maxRadius;
    }

    public Collection<HopperType> getHopperTypes() {
        // Returns the map's live values view, so it reflects the entries present when it is read.
        return this.hopperTypes.values();
    }

    public boolean hasDirectSuction() {
        return this.anyDirectSuction;
    }

    @Override
    protected void loadConfig(FileConfiguration config) {
        // Existing types mean the file was read before, so a later call leaves the types, their
        // tasks and maxRadius as they are.
        if (!hopperTypes.isEmpty()) {
            return;
        }

        ConfigurationSection hoppersSection = config.getConfigurationSection("hoppers");

        if (hoppersSection != null) {
            for (String typeKey : hoppersSection.getKeys(false)) {
                String key = TextKit.toKey(typeKey);

                // Names longer than 32 characters are skipped entirely, so no type is registered
                // for them.
                if (key.length() > 32) {
                    this.log(Level.WARNING, "Hopper type name is longer than 32 characters: " + key);
                    continue;
                }

                ConfigurationSection typeSection = hoppersSection.getConfigurationSection(typeKey);

                if (typeSection == null) {
                    continue;
                }

                double cost;

                if (typeSection.contains("cost")) {
                    cost = typeSection.getDouble("cost");
                } else {
                    this.log(Level.WARNING, "'cost' option missing for hopper type: " + key);
                    cost = 0.0D;
                }

                String name;

                if (typeSection.contains("name")) {
                    name = typeSection.getString("name");
                } else {
                    this.log(Level.WARNING, "'name' option missing for hopper type: " + key);
                    name = key;
                }

                ConfigurationSection ticksSection = typeSection.getConfigurationSection("ticks");
                // The "chunk" type defaults to 240 ticks for both intervals and other types to 80.
                // Configured values are raised to at least 10, so a ticks.transfer of 5 becomes
                // 10.
                int ticksSuction = key.equalsIgnoreCase("chunk") ? 240 : 80;
                int ticksTransfer = key.equalsIgnoreCase("chunk") ? 240 : 80;

                if (ticksSection != null) {
                    ticksSuction = Math.max(ticksSection.getInt("suction", ticksSuction), 10);
                    ticksTransfer = Math.max(ticksSection.getInt("transfer", ticksTransfer), 10);
                }

                Set<Material> linkTypes = null;
                Object inputObj = typeSection.get("linktypes");

                // Only a list turns the link filter on. Without one, linkTypes stays null and any
                // material is allowed, while a list of only invalid names leaves an empty set that
                // allows none.
                if (inputObj instanceof List) {
                    List<String> types = (List<String>) inputObj;
                    linkTypes = new HashSet<>();
                    Iterator<String> iterator = types.iterator();

                    while (iterator.hasNext()) {
                        String materialName = iterator.next();

                        Material type;
                        try {
                            type = Material.valueOf(TextKit.toEnumName(materialName));
                        } catch (IllegalArgumentException e) {
                            this.log(Level.WARNING, "Invalid link type (" + materialName + ") for hopper type (" + key + ").");
                            continue;
                        }

                        linkTypes.add(type);
                    }
                }

                boolean direct = typeSection.getBoolean("direct-suction");

                // The flag is only ever set here, so it stays true once any type asks for direct
                // suction.
                if (direct) {
                    this.anyDirectSuction = true;
                }

                LoadMode loadMode;

                // An explicit type option wins, and an invalid one falls back to NORMAL; without
                // the option, only a key of "chunk" selects CHUNK.
                if (typeSection.contains("type")) {
                    String typeInput = typeSection.getString("type", LoadMode.NORMAL.name());

                    try {
                        loadMode = LoadMode.valueOf(TextKit.toEnumName(typeInput));
                    } catch (IllegalArgumentException e) {
                        this.log(Level.WARNING, "Invalid hopper type: " + typeInput);
                        loadMode = LoadMode.NORMAL;
                    }
                } else {
                    loadMode = key.equalsIgnoreCase("chunk") ? LoadMode.CHUNK : LoadMode.NORMAL;
                }

                // The permission option is passed on as given, and HopperType turns an empty
                // string into no restriction.
                HopperType hopperType = new HopperType(key, name, ticksTransfer, ticksSuction, cost, linkTypes, typeSection.getString("permission", null), direct, loadMode);
                Map<HopperSetting, List<HopperLevel>> typeLevels = hopperType.levels;

                ConfigurationSection levels = typeSection.getConfigurationSection("levels");
                if (levels != null) {
                    for (String levelTypeName : levels.getKeys(false)) {
                        ConfigurationSection levelTypeSection = levels.getConfigurationSection(levelTypeName);
                        if (levelTypeSection == null) {
                            continue;
                        }

                        HopperSetting levelType;
                        try {
                            levelType = HopperSetting.valueOf(TextKit.toEnumName(levelTypeName));
                        } catch (IllegalArgumentException ignored) {
                            this.log(Level.WARNING, "Invalid level type: " + levelTypeName);
                            continue;
                        }

                        List<HopperLevel> hopperLevels = new ArrayList<>();
                        // Indices count only the level sections actually read, in the section's
                        // key order, so they stay 0, 1, 2 and so on with no gaps; the level keys'
                        // own names are not used. HopperType relies on these indices being list
                        // positions.
                        int level = 0;

                        for (String levelSectionName : levelTypeSection.getKeys(false)) {
                            ConfigurationSection levelSection = levelTypeSection.getConfigurationSection(levelSectionName);
                            if (levelSection == null) {
                                continue;
                            }

                            int value;
                            // A missing value defaults to 1 and a missing cost to 0, each with a
                            // warning.
                            if (levelSection.contains("value")) {
                                value = levelSection.getInt("value");
                            } else {
                                this.logWarning(levelTypeName, "'value' option missing.");
                                value = 1;
                            }

                            double levelCost;
                            if (levelSection.contains("cost")) {
                                levelCost = levelSection.getDouble("cost");
                            } else {
                                this.logWarning(levelTypeName, "'cost' option missing.");
                                levelCost = 0.0D;
                            }

                            hopperLevels.add(new HopperLevel(levelType, level++, value, levelCost));
                        }

                        // An empty list is not stored, so the default pass below treats the
                        // setting as unconfigured.
                        if (!hopperLevels.isEmpty()) {
                            typeLevels.put(levelType, hopperLevels);
                        }
                    }
                }

                String typeName = TextKit.toKey(key);
                this.hopperTypes.put(typeName, hopperType);
                if (typeName.equalsIgnoreCase("normal")) {
                    this.normalType = hopperType;
                }

                if (typeSection.contains("recipe")) {
                    // Registration is deferred through runWhenReady, and the hopper item for the
                    // recipe is built from this type only when that task runs.
                    PluginCore.runWhenReady(() -> {
                        RecipeKit.registerRecipe(typeSection.getStringList("recipe"), "hopper_" + typeName, GetCommand.createHopperItem(hopperType, null));
                    });
                }

                this.hopperTypeNames.add(typeName);
            }
        }

        // Without a configured normal type, a fallback is added with 80-tick intervals, no cost,
        // no link or permission limits and NORMAL load mode, so names that match no type still
        // have a type to fall back to.
        if (!this.hopperTypes.containsKey("normal")) {
            this.normalType = new HopperType("normal", "Upgradeable Hopper", 80, 80, 0.0D, null, null, false, LoadMode.NORMAL);
            this.hopperTypes.put("normal", this.normalType);
            this.hopperTypeNames.add("normal");
        }

        for (Map.Entry<String, HopperType> typeEntry : this.hopperTypes.entrySet()) {
            Map<HopperSetting, List<HopperLevel>> levels = typeEntry.getValue().levels;

            for (HopperSetting settingType : HopperSetting.values()) {
                List<HopperLevel> settingLevels = levels.get(settingType);
                if (settingLevels != null) {
                    // The clamp applies only to the type whose key is "chunk", not to other types
                    // with CHUNK load mode, and it overwrites the level's value in place.
                    if (typeEntry.getKey().equals("chunk") && settingType == HopperSetting.SUCTION_RADIUS) {
                        for (HopperLevel hopperLevel : settingLevels) {
                            if (hopperLevel.value > ServerInfo.viewDistance) {
                                this.log(Level.WARNING, "Chunk hopper suction radius is larger than servers view distance. Adjusting to servers view distance. Level: " + (hopperLevel.index + 1));
                                hopperLevel.value = ServerInfo.viewDistance;
                            }
                        }
                    }
                } else {
                    // A setting with no levels gets a single level at index 0 with the setting's
                    // default value and no cost, so afterwards every type has a list for every
                    // HopperSetting.
                    this.log(Level.WARNING, "No levels configured for levelType: " + settingType.toString());
                    settingLevels = new ArrayList<>();
                    settingLevels.add(new HopperLevel(settingType, 0, settingType.defaultValue, 0.0D));
                    levels.put(settingType, settingLevels);
                }
            }
        }

        for (HopperType hopperType : this.hopperTypes.values()) {
            // getHighestLevel cannot throw here, because the pass above gave every type a suction
            // radius list.
            HopperLevel level = hopperType.getHighestLevel(HopperSetting.SUCTION_RADIUS);
            int radius;
            if (hopperType.type != LoadMode.CHUNK) {
                // For non-CHUNK load modes the value is divided by 16 and rounded up, with a floor
                // of 1: 20 gives ceil(1.25) = 2, while 16 and 0 both give 1. For CHUNK load mode
                // the value is used as it is, also with a floor of 1.
                radius = (int) Math.max(1.0D, Math.ceil(level.value / 16.0D));
            } else {
                radius = Math.max(1, level.value);
            }

            // maxRadius starts at 0 and only grows during the loop, so afterwards it holds the
            // largest result across all types.
            if (radius > this.maxRadius) {
                this.maxRadius = radius;
            }
        }
    }

    private void logWarning(String levelTypeName, String msg) {
        this.log(Level.WARNING, levelTypeName + ": " + msg);
    }
}
