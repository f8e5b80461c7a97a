/*
 * Tags the two kinds of sync message, one per handler.
 */
package me.selsarel.upgradeablehoppers.core.sync.message;

public enum MessageType {
  TELEPORTATION, PLAYER_NAMES_SKINS_UPDATED
}
