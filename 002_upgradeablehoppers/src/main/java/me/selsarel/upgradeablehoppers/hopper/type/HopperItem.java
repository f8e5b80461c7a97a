package me.selsarel.upgradeablehoppers.hopper.type;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.config.Settings;
import me.selsarel.upgradeablehoppers.config.hopper.HopperConfig;
import me.selsarel.upgradeablehoppers.config.hopper.UpgradeLevel;
import me.selsarel.upgradeablehoppers.config.hopper.UpgradeType;
import me.selsarel.upgradeablehoppers.core.persistence.JsonDataType;
import me.selsarel.upgradeablehoppers.core.player.PlayerConstants;
import me.selsarel.upgradeablehoppers.cache.BaseHopper;

import org.bukkit.block.Hopper;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.Nullable;

public interface HopperItem {
    JsonDataType jsonType = new JsonDataType();

    static boolean hasHopperTag(ItemMeta item) {
        PersistentDataContainer container = item.getPersistentDataContainer();
        Settings settings = Settings.getInstance();
        return container.has(settings.getHopperKey(), PersistentDataType.INTEGER);
    }

    /**
     * Returns null for untagged items, otherwise owner, levels and config at indexes 0, 1 and 2,
     * which callers read by position.
     */
    static Object[] readItemData(ItemMeta item) {
        if (!hasHopperTag(item)) {
            return null;
        }

        PersistentDataContainer container = item.getPersistentDataContainer();
        Settings settings = Settings.getInstance();

        UUID owner;
        try {
            // A missing or malformed owner string falls back to the default UUID instead of
            // failing.
            owner = UUID.fromString(Objects.requireNonNull(container.get(settings.getKey("o"), PersistentDataType.STRING)));
        } catch (IllegalArgumentException | NullPointerException ex) {
            owner = PlayerConstants.DEFAULT_UUID;
        }

        // Items without a stored type are read as the "normal" hopper type.
        HopperConfig config = UpgradeableHoppers.getInstance().getHoppersConfig().getHopperConfig(container.getOrDefault(settings.getKey("type"), PersistentDataType.STRING, "normal"));
        JsonElement json = container.get(settings.getKey("levels"), jsonType);

        Map<UpgradeType, UpgradeLevel> levels;
        // Stored JSON levels take priority; the single keys are only the fallback.
        if (json != null) {
            levels = BaseHopper.readLevels(config, json.getAsJsonObject());
        } else {
            // items without stored levels only have the single values
            levels = new HashMap<>();

            int distanceValue;
            try {
                // A missing key unboxes null and throws, which is turned into 0.
                distanceValue = container.get(settings.getKey("d"), PersistentDataType.INTEGER);
            } catch (NullPointerException ex) {
                distanceValue = 0;
            }

            // Zero counts as unset, so even a stored 0 becomes the configured first-level distance
            // value.
            if (distanceValue == 0) {
                distanceValue = settings.getInt("links-distance.1.value");
            }

            // Missing transfer, suction and link keys default to level 0.
            levels.put(UpgradeType.TRANSFER_AMOUNT, config.getLevel(UpgradeType.TRANSFER_AMOUNT, container.getOrDefault(settings.getKey("t"), PersistentDataType.INTEGER, 0)));
            levels.put(UpgradeType.SUCTION_RADIUS, config.getLevel(UpgradeType.SUCTION_RADIUS, container.getOrDefault(settings.getKey("s"), PersistentDataType.INTEGER, 0)));
            levels.put(UpgradeType.LINKS_AMOUNT, config.getLevel(UpgradeType.LINKS_AMOUNT, container.getOrDefault(settings.getKey("l"), PersistentDataType.INTEGER, 0)));
            levels.put(UpgradeType.LINK_DISTANCE, config.getLevel(UpgradeType.LINK_DISTANCE, distanceValue));
        }

        Object[] result = new Object[3];
        result[0] = owner;
        result[1] = levels;
        result[2] = config;

        return result;
    }

    ItemStack createItem(HopperConfig config, @Nullable UUID owner, Map<UpgradeType, UpgradeLevel> levels);

    boolean acceptsItem(BaseHopper hopper, ItemStack item);

    int getCooldown();

    boolean hasOwner(Hopper hopper);

    void setOwner(Hopper hopper, UUID owner);
}
