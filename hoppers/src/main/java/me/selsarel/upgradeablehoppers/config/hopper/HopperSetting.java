/*
 * The upgradeable settings of a hopper, each with a stored id and a default value.
 */
package me.selsarel.upgradeablehoppers.config.hopper;

import org.jetbrains.annotations.Nullable;

/**
 * The upgradeable settings of a hopper. The id is the key stored in a hopper's level JSON, and
 * the default value is used when the hoppers file gives a setting no levels.
 */
public enum HopperSetting {
    TRANSFER_AMOUNT(0, 1),
    SUCTION_RADIUS(1, 0),
    LINKS_AMOUNT(2, 1),
    LINK_DISTANCE(3, 16);

    public final int id;
    public final int defaultValue;

    HopperSetting(int id, int defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }

    /**
     * Scans all settings; an unknown id such as 9 gives null, so callers must check before use.
     */
    @Nullable
    public static HopperSetting findById(int id) {
        for (HopperSetting setting : values()) {
            if (setting.id == id) {
                return setting;
            }
        }

        return null;
    }
}
