/*
 * Paper implementation of the platform adapter. Teleports and chunk loads go through Paper's
 * asynchronous methods and return their futures, skull textures are stored in Paper player
 * profiles, and commands are removed from the server's command map. It also listens for
 * asynchronous tab completion, so that commands matching an importer get their suggestions from
 * that importer.
 */
package me.selsarel.upgradeablehoppers.impl.platform;

import com.destroystokyo.paper.event.server.AsyncTabCompleteEvent;
import com.destroystokyo.paper.profile.PlayerProfile;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import me.selsarel.upgradeablehoppers.impl.registry.ImporterRegistry;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Mob;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerTextures;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PaperAdapter implements VersionAdapter, Listener {
    @Override
    public CompletableFuture<Boolean> teleportEntity(Entity entity, Location location, PlayerTeleportEvent.TeleportCause cause) {
        return entity.teleportAsync(location, cause);
    }

    public com.destroystokyo.paper.profile.PlayerProfile createPaperProfile(UUID uuid, @Nullable String name) {
        return Bukkit.createProfile(uuid, name);
    }

    @Override
    public void setSkinUrl(SkullMeta meta, String url) {
        // Each call builds a fresh profile with a random UUID. A malformed URL is ignored, and the
        // profile is then set without a skin.
        PlayerProfile profile = createPaperProfile(UUID.randomUUID(), "Item");
        PlayerTextures textures = profile.getTextures();

        try {
            textures.setSkin(new URL(url));
        } catch (MalformedURLException ignored) {
        }

        profile.setTextures(textures);
        meta.setPlayerProfile(profile);
    }

    @Override
    public URL getSkinUrl(SkullMeta meta) {
        // Null when the meta carries no profile.
        PlayerProfile profile = meta.getPlayerProfile();
        return profile == null ? null : profile.getTextures().getSkin();
    }

    private static @NotNull CommandMap getCommandMap() {
        return Bukkit.getCommandMap();
    }

    @Override
    public void unregisterCommand(@NotNull String name) {
        // If no command is registered under the name, nothing happens.
        CommandMap map = getCommandMap();
        Command command = map.getCommand(name);

        if (command != null) {
            command.unregister(map);
        }
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onAsyncTabComplete(AsyncTabCompleteEvent event) {
        if (!event.isCommand()) {
            return;
        }

        String buffer = event.getBuffer();

        // An empty buffer is skipped; otherwise the leading character is dropped before splitting.
        if (buffer.length() < 1) {
            return;
        }

        // String.split drops trailing empty strings, so "/imp foo " gives ["imp", "foo"], and
        // args[0] is the command name looked up in the registry.
        String[] args = buffer.substring(1).split(" ");
        ImporterRegistry importer = ImporterRegistry.get(args[0]);

        if (importer != null) {
            String[] commandArgs;

            // A trailing space starts a new, still empty argument.
            if (buffer.endsWith(" ")) {
                // Copying one slot past the end pads it with null, which the next line replaces.
                // "/imp foo " yields ["foo", ""], while "/imp fo" yields ["fo"].
                commandArgs = Arrays.copyOfRange(args, 1, args.length + 1);
                commandArgs[commandArgs.length - 1] = "";
            } else {
                commandArgs = Arrays.copyOfRange(args, 1, args.length);
            }

            event.setCompletions(importer.tabComplete(event.getSender(), commandArgs));
            // Marking the event handled makes the server use these completions.
            event.setHandled(true);
        }
    }

    @Override
    public ServerType getServerType() {
        return ServerType.PAPER;
    }

    @Override
    public void disableMobAI(Mob mob) {
        // Stops the current path and removes every goal, so the mob no longer picks new actions.
        mob.getPathfinder().stopPathfinding();
        Bukkit.getMobGoals().removeAllGoals(mob);
    }

    @Override
    public CompletableFuture<Chunk> getChunkFuture(World world, int x, int z) {
        // Shifting by four turns chunk coordinates into block coordinates, so chunk (3, -2)
        // becomes block (48, 63, -32). Any block inside the chunk selects it, and the chunk is
        // generated if needed.
        return world.getChunkAtAsyncUrgently(new Location(world, x << 4, 63, z << 4), true);
    }

    @Override
    public void getChunkAsync(World world, int x, int z, boolean shouldGenerate, Consumer<Chunk> consumer) {
        world.getChunkAtAsync(x, z, shouldGenerate, consumer);
    }

    @Override
    public String getServerName() {
        return "Paper";
    }

    @Override
    public boolean isAsyncSupported() {
        return true;
    }

    @Override
    public org.bukkit.profile.PlayerProfile createProfile(UUID uuid, @Nullable String name) {
        return this.createPaperProfile(uuid, name);
    }

}
