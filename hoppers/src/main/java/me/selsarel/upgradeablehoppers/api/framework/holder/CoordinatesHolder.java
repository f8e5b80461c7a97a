/*
 * Positions keyed by an integer id; the future returned by retrieveCoordinates delivers the map,
 * while the other two methods answer at once.
 */
package me.selsarel.upgradeablehoppers.api.framework.holder;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import me.selsarel.upgradeablehoppers.api.framework.blockutil.impl.BlockPosition;

/**
 * Holds positions by id, which may have to be fetched first.
 */
public interface CoordinatesHolder {

    boolean isRetrievedCoords();

    CompletableFuture<Map<Integer, ? extends BlockPosition>> retrieveCoordinates();

    Map<Integer, ? extends BlockPosition> getCoordinates();
}
