/*
 * Holds a fixed copy of a world position and facing, built from a Location or from plain
 * coordinates, that can be turned back into a new Location. Equality and hashing use only the
 * world and x, y, z, so two snapshots that differ only in yaw or pitch are equal and share a hash.
 */
package me.selsarel.upgradeablehoppers.teleport;

import org.bukkit.Location;
import org.bukkit.World;

public class LocationSnapshot {
    private final double posX;
    private final double posY;
    private final double posZ;
    private final float yaw;
    private final float pitch;
    private final World world;
    /**
     * Computed once from final fields, so it cannot go stale; yaw and pitch are left out.
     */
    private final int snapshotHash;
    public LocationSnapshot(Location loc) {
        this.world = loc.getWorld();
        this.posX = loc.getX();
        this.posY = loc.getY();
        this.posZ = loc.getZ();
        this.yaw = loc.getYaw();
        this.pitch = loc.getPitch();
        this.snapshotHash = java.util.Objects.hash(world, posX, posY, posZ);
    }
    public LocationSnapshot(World world, double posX, double posY, double posZ) {
        this.world = world;
        this.posX = posX;
        this.posY = posY;
        this.posZ = posZ;
        // Snapshots built from coordinates always face yaw 90 and pitch 0.
        this.yaw = 90;
        this.pitch = 0;
        this.snapshotHash = java.util.Objects.hash(world, posX, posY, posZ);
    }
    public float getYaw() {
        return yaw;
    }
    public float getPitch() {
        return pitch;
    }
    public World getWorld() {
        return world;
    }
    public double getX() {
        return posX;
    }
    public double getY() {
        return posY;
    }
    public double getZ() {
        return posZ;
    }
    public Location toLocation() {
        // A fresh Location is built on each call, so changing it leaves the snapshot untouched.
        return new Location(this.world, this.posX, this.posY, this.posZ, this.yaw, this.pitch);
    }
    @Override
    public int hashCode() {
        return this.snapshotHash;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LocationSnapshot)) return false;

        LocationSnapshot other = (LocationSnapshot) obj;
        // The cached hashes are compared first as a cheap reject before the world and coordinate
        // checks.
        return other.snapshotHash == this.snapshotHash && java.util.Objects.equals(other.world, this.world) && other.posX == this.posX && other.posY == this.posY && other.posZ == this.posZ;
    }
}
