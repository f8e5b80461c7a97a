/*
 * Immutable record of a hopper's id, world name and block coordinates; equals(Object) goes by id
 * alone, while the int overload goes by coordinates alone.
 */
package me.selsarel.upgradeablehoppers.hopper.coords;

import me.selsarel.upgradeablehoppers.api.hopper.Coordinate;

public class HopperLocation implements Coordinate {
    public final int x;
    public final int y;
    public final int z;
    public final String world;
    public final int id;
    private final int hash;

    public HopperLocation(int id, String world, int x, int y, int z) {
        this.id = id;
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        // Hash is x times z, so x 3, z 4 and x 4, z 3 both hash to 12, and any x or z of 0 hashes
        // to 0.
        this.hash = x * z;
    }

    @Override
    public boolean equals(int x, int y, int z) {
        return this.x == x &&
                this.z == z &&
                this.y == y;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HopperLocation)) {
            return false;
        } else {
            return ((HopperLocation) o).id == id;
        }
    }

    @Override
    public int hashCode() {
        return this.hash;
    }

    @Override
    public String toString() {
        // Format is id:world:x:y:z, for example 5:world:1:64:-3.
        return this.id + ":" + this.world + ":" + this.x + ":" + this.y + ":" + this.z;
    }
}
