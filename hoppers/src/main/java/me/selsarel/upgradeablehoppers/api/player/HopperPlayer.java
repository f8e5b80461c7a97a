/*
 * A player's hoppers keyed by integer id, the player's pending Action, and the player's UUID.
 */
package me.selsarel.upgradeablehoppers.api.player;

import java.util.Map;
import java.util.UUID;

import me.selsarel.upgradeablehoppers.api.enums.Action;
import me.selsarel.upgradeablehoppers.api.framework.blockutil.BlockPosition;

/**
 * A player's hopper data as seen by the API.
 */
public interface HopperPlayer {

    Map<Integer, ? extends BlockPosition> getHoppers();

    Action getPendingAction();

    UUID getUUID();
}
