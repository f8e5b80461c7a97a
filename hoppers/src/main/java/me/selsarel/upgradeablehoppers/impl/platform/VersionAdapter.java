/*
 * Declares the server operations that are implemented differently for each flavour: teleporting,
 * loading chunks, reading and writing skull skins, building profiles, unregistering commands,
 * turning off mob AI and naming the server. The default methods are aliases that forward to the
 * abstract ones, so an implementation only has to supply those.
 */
package me.selsarel.upgradeablehoppers.impl.platform;

import java.net.URL;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import me.selsarel.upgradeablehoppers.core.PluginCore;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Mob;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The services that differ between server flavours: teleporting, chunk loading, skull profiles.
 */
public interface VersionAdapter {

    CompletableFuture<Boolean> teleportEntity(Entity entity, Location location, PlayerTeleportEvent.TeleportCause cause);

    CompletableFuture<Chunk> getChunkFuture(World world, int x, int z);

    void getChunkAsync(World world, int x, int z, boolean shouldGenerate, Consumer<Chunk> consumer);

    void setSkinUrl(SkullMeta meta, String url);

    URL getSkinUrl(SkullMeta meta);

    PlayerProfile createProfile(UUID uuid, @Nullable String name);

    void unregisterCommand(@NotNull String name);

    void disableMobAI(Mob mob);

    ServerType getServerType();

    String getServerName();

    boolean isAsyncSupported();

    /**
     * Forwards unchanged to getChunkFuture; overriding only one of the two makes them disagree.
     */
    default CompletableFuture<Chunk> loadChunk(World world, int x, int z) {
        return getChunkFuture(world, x, z);
    }

    default CompletableFuture<Boolean> teleport(Entity entity, Location location, PlayerTeleportEvent.TeleportCause cause) {
        return teleportEntity(entity, location, cause);
    }

    /**
     * getName and getDisplayName both return getServerName, so unless one is overridden they are
     * always equal.
     */
    default String getName() {
        return getServerName();
    }

    default String getDisplayName() {
        return getServerName();
    }

    default ServerType getType() {
        return getServerType();
    }

    /**
     * A cross-server API message addressed to this server. It is recorded in the debug log.
     */
    default void handle(String message) {
        // Only logs the message under the API tag; an implementation that has to act on it
        // overrides this.
        PluginCore.logTagged("API", message);
    }
}
