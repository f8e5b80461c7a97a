/*
 * Spigot implementation of the platform adapter that does all of its work synchronously on the
 * calling thread. Chunk loads and teleports run at once, and their results are wrapped in already
 * completed futures. Skull textures use the owner profile, mob AI is switched off with setAI, and
 * it reports no async support.
 */
package me.selsarel.upgradeablehoppers.impl.platform;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Mob;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SpigotAdapter implements VersionAdapter {
    @Override
    public PlayerProfile createProfile(UUID uuid, @Nullable String name) {
        return Bukkit.getServer().createProfile(uuid, name);
    }

    @Override
    public URL getSkinUrl(SkullMeta meta) {
        PlayerProfile profile = meta.getOwnerProfile();
        return profile == null ? null : profile.getTextures().getSkin();
    }

    @Override
    public void setSkinUrl(SkullMeta meta, String url) {
        // As on Paper, each call builds a fresh profile with a random UUID, and a malformed URL
        // leaves that profile without a skin.
        PlayerProfile profile = this.createProfile(UUID.randomUUID(), "Item");
        PlayerTextures textures = profile.getTextures();

        try {
            textures.setSkin(new URL(url));
        } catch (MalformedURLException ignored) {
        }

        profile.setTextures(textures);
        meta.setOwnerProfile(profile);
    }

    @Override
    public void getChunkAsync(World world, int x, int z, boolean shouldGenerate, Consumer<Chunk> consumer) {
        // The consumer runs at once on this thread, or never. With shouldGenerate false, a chunk
        // that has not been generated is skipped rather than created.
        if (shouldGenerate || world.isChunkGenerated(x, z)) {
            consumer.accept(world.getChunkAt(x, z));
        }
    }


    @Override
    public CompletableFuture<Chunk> getChunkFuture(World world, int x, int z) {
        // The chunk is loaded, and generated if needed, before this returns, so the future is
        // already complete.
        return CompletableFuture.completedFuture(world.getChunkAt(x, z));
    }


    @Override
    public String getServerName() {
        return "Spigot";
    }

    @Override
    public boolean isAsyncSupported() {
        return false;
    }

    @Override
    public void disableMobAI(Mob mob) {
        // Also stops the mob from picking up items.
        mob.setAI(false);
        mob.setCanPickupItems(false);
    }

    @Override
    public CompletableFuture<Boolean> teleportEntity(Entity entity, Location location, PlayerTeleportEvent.TeleportCause cause) {
        // The future holds teleport's result, which is true if the teleport succeeded.
        return CompletableFuture.completedFuture(entity.teleport(location, cause));
    }

    @Override
    public void unregisterCommand(@NotNull String name) {

    }

    @Override
    public ServerType getServerType() {
        return ServerType.SPIGOT;
    }
}
