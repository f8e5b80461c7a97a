package me.selsarel.upgradeablehoppers.common.player.data;

/**
 * A kind of player data.
 */
public interface PlayerDataType {
}
