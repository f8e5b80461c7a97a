/*
 * One level of a hopper setting: the setting it belongs to, its index, its value and its cost.
 */
package me.selsarel.upgradeablehoppers.config.hopper;

import me.selsarel.upgradeablehoppers.core.player.HopperPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * One level of a setting of a hopper type. The index is the level's position in its list.
 */
public class HopperLevel {

    public final HopperSetting setting;
    public final int index;
    /**
     * The only field that is not final, so the value can change after the level is built.
     */
    public int value;
    public final double cost;

    public HopperLevel(HopperSetting setting, int index, int value, double cost) {
        this.setting = setting;
        this.index = index;
        this.value = value;
        this.cost = cost;
    }

    /**
     * The viewer is ignored here; the value prints as a plain number, for example 16 gives "16".
     */
    public String formatValue(@Nullable HopperPlayer viewer) {
        return String.valueOf(this.value);
    }
}
