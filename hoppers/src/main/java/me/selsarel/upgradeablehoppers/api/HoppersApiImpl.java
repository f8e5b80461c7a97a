/*
 * Lets other plugins read a player's hopper data, look up a hopper by location, set the item
 * stacker used by ItemSuctionTask, and register hoppers. registerHopper checks its input on the
 * main thread, then loads the chunk through the manager and builds the hopper object in that
 * future's callback. The callback then schedules a main-thread task that attaches the hopper: it
 * checks again for a duplicate, loads the hopper, adds it to the owner's data, fires
 * HopperPlaceEvent and logs. The returned future completes with the hopper object before that
 * scheduled task runs.
 */
package me.selsarel.upgradeablehoppers.api;

import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import me.selsarel.upgradeablehoppers.task.ItemSuctionTask;
import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.api.UpgradeableHoppersAPI;
import me.selsarel.upgradeablehoppers.api.events.hopper.HopperPlaceEvent;
import me.selsarel.upgradeablehoppers.api.exceptions.UnloadedTargetException;
import me.selsarel.upgradeablehoppers.api.hopper.Hopper;
import me.selsarel.upgradeablehoppers.api.player.HopperPlayer;
import me.selsarel.upgradeablehoppers.api.stacking.ItemStackerProvider;
import me.selsarel.upgradeablehoppers.cache.SuctionHopper;
import me.selsarel.upgradeablehoppers.cache.WorldHopperCache;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.hopper2.HopperManager;
import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.framework.util.EventCaller;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Public API entry point; every call goes to the HopperManager passed in at construction.
 */
public class HoppersApiImpl implements UpgradeableHoppersAPI {
    private final HopperManager core;

    public HoppersApiImpl(HopperManager core) {
        this.core = core;
    }

    @Override
    public HopperPlayer getHopperPlayer(@NotNull Player player) {
        return core.getPlayerOrDefault(player.getUniqueId());
    }

    @Override
    public @Nullable Hopper getHopper(@NotNull Location location) {
        // requireNonNull turns a null location into a NullPointerException here, instead of
        // passing it on to the manager. The result is null when no hopper is known at that
        // location.
        return core.getHopper(Objects.requireNonNull(location));
    }

    @Override
    public void setItemStackerProvider(@NotNull ItemStackerProvider provider) {
        // The provider is stored statically on ItemSuctionTask, so it replaces any earlier one for
        // all suction tasks.
        ItemSuctionTask.setStackerProvider(Objects.requireNonNull(provider));
    }

    @Override
    public @NotNull CompletableFuture<Hopper> registerHopper(@NotNull Plugin plugin, @Nullable String type, @NotNull Block block, @NotNull UUID uuid) {
        // The null checks fail fast, before any thread or world check.
        Objects.requireNonNull(plugin);
        Objects.requireNonNull(block);
        Objects.requireNonNull(uuid);
        // The checks run in a fixed order: thread, block type, hopper world, loaded chunk, then an
        // existing hopper. The first one that fails decides the exception.
        if (!Bukkit.isPrimaryThread()) {
            throw new IllegalStateException("This method must be called on the main thread.");
        } else if (block.getType() != Material.HOPPER) {
            throw new IllegalArgumentException("The block is not a hopper.");
        } else {
            // Null means the manager tracks no hoppers for this world.
            WorldHopperCache worldData = this.core.getWorldHoppers(block.getWorld());
            if (worldData == null) {
                throw new IllegalArgumentException("The world " + block.getWorld().getName() + " is not a hopper world.");
            } else {
                // block coordinates to chunk coordinates
                int x = block.getX() >> 4;
                // The shift is arithmetic, so it floors: block x -1 gives chunk -1, and block x 31
                // gives chunk 1.
                int z = block.getZ() >> 4;
                if (!worldData.world.isChunkLoaded(x, z)) {
                    throw new UnloadedTargetException("The chunk " + x + "," + z + " is unloaded.");
                } else if (worldData.hasHopper(block.getLocation())) {
                    throw new IllegalArgumentException("The hopper at " + block.getLocation().toString() + " does already exist.");
                } else {
                    // A null type means "normal". Only "chunk", in any case, builds a SuctionHopper.
                    @NotNull String hopperType = type == null ? "normal" : type;
                    // The callback only builds the hopper object. Loading the hopper and changing
                    // the owner are done in the task passed to runTask.
                    return this.core.loadChunk(block.getWorld(), x, z).thenApply((chunk) -> {
                        Location loc = block.getLocation();
                        // The config lookup resolves the type name. For example, "Chunk" builds a
                        // SuctionHopper, while null or "normal" builds a plain HopperImpl.
                        HopperImpl hopper = hopperType.equalsIgnoreCase("chunk") ? new SuctionHopper(UpgradeableHoppers.getInstance().getHoppersConfig().getHopperTypeOrDefault(hopperType), worldData, loc.getBlockX(), loc.getBlockY(), loc.getBlockZ(), uuid) : new HopperImpl(UpgradeableHoppers.getInstance().getHoppersConfig().getHopperTypeOrDefault(hopperType), worldData, loc.getBlockX(), loc.getBlockY(), loc.getBlockZ(), uuid);
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            // The duplicate check is repeated because another hopper may have been
                            // registered between the first check and this scheduled task.
                            // Exceptions thrown in this task do not reach the returned future.
                            if (worldData.hasHopper(block.getLocation())) {
                                throw new IllegalArgumentException("The hopper at " + loc.toString() + " does already exist.");
                            } else {
                                // The chunk may have unloaded in the meantime. If it is loaded,
                                // load(null) returning false means the block is no longer a
                                // hopper; if it is not loaded, the hopper is set up in its
                                // unloaded state.
                                if (worldData.getWorld().isChunkLoaded(x, z)) {
                                    if (!hopper.load(null)) {
                                        throw new IllegalArgumentException("The block is not a hopper.");
                                    }
                                } else {
                                    hopper.initUnloaded();
                                }

                                // The owner is fetched asynchronously. When there is no player the
                                // step is skipped, and save is called only if the data is not
                                // already saved.
                                this.core.getPlayerAsync(uuid).thenAccept((player) -> {
                                    if (player != null) {
                                        player.addHopper(hopper);
                                        if (!player.isSaved()) {
                                            player.save();
                                        }
                                    }

                                });

                                // The event fires right after the async owner lookup has been
                                // started, without waiting for the hopper to be added to the
                                // player.
                                EventCaller.call(new HopperPlaceEvent(hopper, this.core.getPlayer(uuid)));
                                PluginCore.logInfo("Plugin " + plugin.getName() + " registered a hopper at: " + loc.toString());
                            }
                        });
                        return hopper;
                    });
                }
            }
        }
    }


}
