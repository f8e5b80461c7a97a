/*
 * Reads the stored data of upgradeable hopper items and declares the item behaviour each hopper
 * item type supplies. readItemData first checks for the marker key. It then reads the owner and
 * the type id, and builds a settings-to-level map from one JSON "levels" entry or, if that entry
 * is absent, from separate per-setting integer keys. Implementations create the items, decide
 * which items a hopper accepts and read or write a hopper block's owner. The default createItem
 * and canPullItem methods forward to the abstract methods.
 */
package me.selsarel.upgradeablehoppers.hopper.type;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.config.PluginConfig;
import me.selsarel.upgradeablehoppers.config.hopper.HopperLevel;
import me.selsarel.upgradeablehoppers.config.hopper.HopperSetting;
import me.selsarel.upgradeablehoppers.config.hopper.HopperType;
import me.selsarel.upgradeablehoppers.core.persistence.JsonDataType;
import me.selsarel.upgradeablehoppers.core.player.PlayerConstants;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;

import org.bukkit.block.Hopper;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.Nullable;

public interface HopperItem {
    /**
     * Codec for the JSON "levels" entry; levelsType refers to the same instance, and as interface
     * fields both are implicitly static and final.
     */
    JsonDataType jsonType = new JsonDataType();
    JsonDataType levelsType = jsonType;

    /**
     * Only the presence of an INTEGER under the plugin's base key counts; the stored value is
     * never checked.
     */
    static boolean hasHopperTag(ItemMeta meta) {
        PersistentDataContainer container = meta.getPersistentDataContainer();
        PluginConfig settings = PluginConfig.getInstance();
        return container.has(settings.getKey(), PersistentDataType.INTEGER);
    }

    static boolean isHopperItem(ItemMeta meta) {
        return hasHopperTag(meta);
    }

    /**
     * Returns null for untagged items, otherwise a three-element array that callers must cast by
     * position: index 0 is the owner UUID, index 1 the settings-to-level map, index 2 the
     * HopperType.
     */
    static Object[] readItemData(ItemMeta meta) {
        if (!hasHopperTag(meta)) {
            return null;
        }

        PersistentDataContainer container = meta.getPersistentDataContainer();
        PluginConfig settings = PluginConfig.getInstance();

        UUID owner;
        // A missing owner key makes requireNonNull throw NullPointerException, and a malformed
        // string makes fromString throw IllegalArgumentException; both give
        // PlayerConstants.DEFAULT_UUID.
        try {
            owner = UUID.fromString(Objects.requireNonNull(container.get(settings.getKey("o"), PersistentDataType.STRING)));
        } catch (IllegalArgumentException | NullPointerException ex) {
            owner = PlayerConstants.DEFAULT_UUID;
        }

        // Items without a type key are treated as type "normal" before the id is resolved through
        // getHopperTypeOrDefault.
        HopperType config = UpgradeableHoppers.getInstance().getHoppersConfig().getHopperTypeOrDefault(container.getOrDefault(settings.getKey("type"), PersistentDataType.STRING, "normal"));
        JsonElement json = container.get(settings.getKey("levels"), jsonType);

        Map<HopperSetting, HopperLevel> levels;
        // The JSON map takes precedence, so the single keys are read only when the levels entry is
        // missing.
        if (json != null) {
            levels = HopperImpl.parseSettings(config, json.getAsJsonObject());
        } else {
            // items without stored levels only have the single values
            levels = new HashMap<>();

            int distanceValue;
            try {
                // A missing key unboxes null and throws, which is turned into level 0.
                distanceValue = container.get(settings.getKey("d"), PersistentDataType.INTEGER);
            } catch (NullPointerException ex) {
                distanceValue = 0;
            }

            // The keys hold level indexes. Missing transfer, suction and link keys default to
            // level 0.
            levels.put(HopperSetting.TRANSFER_AMOUNT, config.getLevel(HopperSetting.TRANSFER_AMOUNT, container.getOrDefault(settings.getKey("t"), PersistentDataType.INTEGER, 0)));
            levels.put(HopperSetting.SUCTION_RADIUS, config.getLevel(HopperSetting.SUCTION_RADIUS, container.getOrDefault(settings.getKey("s"), PersistentDataType.INTEGER, 0)));
            levels.put(HopperSetting.LINKS_AMOUNT, config.getLevel(HopperSetting.LINKS_AMOUNT, container.getOrDefault(settings.getKey("l"), PersistentDataType.INTEGER, 0)));
            // Link distance uses the value from the try block above, so an item holding t=2 and no
            // d key gets transfer level 2 and link distance level 0.
            levels.put(HopperSetting.LINK_DISTANCE, config.getLevel(HopperSetting.LINK_DISTANCE, distanceValue));
        }

        Object[] result = new Object[3];
        result[0] = owner;
        result[1] = levels;
        result[2] = config;

        return result;
    }

    ItemStack createHopperItem(HopperType config, @Nullable UUID owner, Map<HopperSetting, HopperLevel> levels);

    /**
     * Passes all arguments unchanged to createHopperItem.
     */
    default ItemStack createItem(HopperType config, @Nullable UUID owner, Map<HopperSetting, HopperLevel> levels) {
        return createHopperItem(config, owner, levels);
    }

    /**
     * An item of the type at its initial levels.
     */
    default ItemStack createItem(HopperType config, @Nullable UUID owner, String typeKey) {
        // Builds the item from the type's initial levels.
        return createItem(config, owner, config.getInitialLevels());
    }

    boolean acceptsItem(HopperImpl hopper, ItemStack item);

    /**
     * Pulling uses exactly the same test as acceptsItem.
     */
    default boolean canPullItem(HopperImpl hopper, ItemStack item) {
        return acceptsItem(hopper, item);
    }

    int getCooldown();

    boolean hasOwner(Hopper hopper);

    void setOwner(Hopper hopper, UUID owner);

    /**
     * 0 selects the inventory listener for hopper moves, any other id the move listener.
     */
    int getVersionId();
}
