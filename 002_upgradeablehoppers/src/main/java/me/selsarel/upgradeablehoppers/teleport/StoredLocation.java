package me.selsarel.upgradeablehoppers.teleport;

import java.util.Objects;

import me.selsarel.upgradeablehoppers.core.PluginCore;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A location stored by world name. The world is looked up again on each use, so it is null while a
 * world of that name isn't loaded.
 */
public class StoredLocation {

    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;
    /**
     * Records the server type of the plugin instance at construction time.
     */
    private final String serverType = PluginCore.getInstance().getServerType();
    private final String worldName;
    private final int hash;

    public StoredLocation(Location location) {
        // The source location's yaw and pitch are not kept; every instance uses yaw 90 and pitch
        // 0.
        this(location.getWorld(), location.getX(), location.getY(), location.getZ());
    }

    public StoredLocation(@NotNull World world, double x, double y, double z) {
        this.worldName = world.getName();
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = 90;
        this.pitch = 0;
        // The hash is computed once from the world name and coordinates only. Yaw, pitch and
        // server type do not affect it.
        this.hash = Objects.hash(worldName, x, y, z);
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    @Nullable
    public World getWorld() {
        return Bukkit.getWorld(worldName);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Location toLocation() {
        final World world = getWorld();
        // Returns null when the world is not loaded.
        return world == null ? null : new Location(world, x, y, z, yaw, pitch);
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof StoredLocation)) {
            return false;
        }

        return ((StoredLocation) obj).hash == this.hash;
    }
}
