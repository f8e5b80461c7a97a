/*
 * Holds a position as plain values so it can be written to JSON, read back, and outlive the loaded
 * World object. The values are the world name, the coordinates, the facing and the server type it
 * was recorded on. toLocation looks up the world by name again each time and gives null when that
 * world is not loaded. Equality and the hash cover only the world name and x, y, z, so two records
 * that differ only in facing or server count as the same place.
 */
package me.selsarel.upgradeablehoppers.teleport;

import com.google.gson.JsonObject;

import java.util.Objects;

import me.selsarel.upgradeablehoppers.core.PluginCore;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StoredLocation {

    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;
    private final String serverType;
    private final String worldName;
    /**
     * Computed once in the constructor from worldName and x, y, z. All of these are final, so the
     * cached value cannot go stale.
     */
    private final int hash;

    public StoredLocation(Location location) {
        // Reads the world's name, so the Location must carry a non-null world; the server type is
        // the one this instance runs as.
        this(location.getWorld().getName(), location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch(), PluginCore.getInstance().getServerType());
    }

    public StoredLocation(@NotNull World world, double x, double y, double z) {
        // Uses a fixed facing of yaw 90 and pitch 0.
        this(world.getName(), x, y, z, 90, 0, PluginCore.getInstance().getServerType());
    }

    private StoredLocation(@NotNull String worldName, double x, double y, double z, float yaw, float pitch, String serverType) {
        this.worldName = worldName;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        this.serverType = serverType;
        this.hash = Objects.hash(worldName, x, y, z);
    }

    @NotNull
    public static StoredLocation fromJson(@NotNull JsonObject json) {
        return new StoredLocation(json.get("world").getAsString(), json.get("x").getAsDouble(), json.get("y").getAsDouble(), json.get("z").getAsDouble(),
                json.get("yaw").getAsFloat(), json.get("pitch").getAsFloat(), json.get("server").getAsString());
    }

    @NotNull
    public JsonObject toJsonObject() {
        JsonObject json = new JsonObject();
        json.addProperty("world", worldName);
        json.addProperty("x", x);
        json.addProperty("y", y);
        json.addProperty("z", z);
        json.addProperty("yaw", yaw);
        json.addProperty("pitch", pitch);
        json.addProperty("server", serverType);
        return json;
    }

    /**
     * The server this location was recorded on.
     */
    public String getServerName() {
        return serverType;
    }

    /**
     * True when the location was recorded under this instance's server type. Teleportation uses it
     * to choose between a local teleport and a transfer to another server.
     */
    public boolean isTargetServer() {
        return serverType.equals(PluginCore.getInstance().getServerType());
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

    /**
     * Gives null if the world is not currently loaded, so callers must check the result.
     */
    public Location toLocation() {
        final World world = getWorld();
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

        StoredLocation other = (StoredLocation) obj;
        return other.hash == this.hash && other.worldName.equals(this.worldName) && other.x == this.x && other.y == this.y && other.z == this.z;
    }
}
