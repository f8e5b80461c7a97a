/*
 * Extends BlockPosition, keeping its world and x, y, z, and adds only a helper that writes covered
 * block coordinates into a caller's collection.
 */
package me.selsarel.upgradeablehoppers.hopper.coords;

import java.util.Collection;

import me.selsarel.upgradeablehoppers.api.framework.blockutil.impl.BlockPosition;
import me.selsarel.upgradeablehoppers.api.hopper.Coordinate;

import org.bukkit.World;

public class HopperFootprint extends BlockPosition implements Coordinate {
    public HopperFootprint(World world, int x, int y, int z) {
        super(world, x, y, z);
    }

    // Adds the 2x2x2 block cube that starts at this position
    public final void addFootprint(Collection<int[]> container) {
        // Example from (10, 64, 20): y 64 adds (10,64,20), (11,64,20), (10,64,21), (11,64,21),
        // then y 65 adds the same four, eight arrays in all; the container is appended to, never
        // cleared.
        for(int y = this.y; y <= this.y + 1; ++y) {
            container.add(new int[]{this.x, y, this.z});
            container.add(new int[]{this.x + 1, y, this.z});
            container.add(new int[]{this.x, y, this.z + 1});
            container.add(new int[]{this.x + 1, y, this.z + 1});
        }

    }
}
