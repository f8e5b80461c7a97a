/*
 * Declares what a block-bound item holder must supply: its position, its world, a location check
 * and a chunk update from int-array points; the two default methods only forward to these.
 */
package me.selsarel.upgradeablehoppers.core.item;

import java.util.Collection;

import me.selsarel.upgradeablehoppers.api.framework.blockutil.BlockPosition;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * A block-bound holder of items whose outline can be drawn.
 */
public interface ItemHolder {

    void updateChunks(Collection<int[]> points);

    boolean isLocationValid(Location location);

    BlockPosition getPosition();

    World getWorld();

    default void addFootprint(Collection<int[]> points) {
        updateChunks(points);
    }

    default boolean checkLocation(Location location) {
        return isLocationValid(location);
    }
}
