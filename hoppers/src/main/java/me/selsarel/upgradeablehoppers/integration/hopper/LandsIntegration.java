/*
 * Reacts to Lands region events by removing hoppers that sit inside the affected land. When a
 * region is unclaimed, hoppers in chunks already held in memory are broken at once, and the
 * remaining chunks are loaded asynchronously before their hoppers are handled the same way. When a
 * player is untrusted, that player's hoppers inside the land are handled the same way after an
 * asynchronous player lookup. Hoppers not found in memory are collected into a map and given a
 * deletion-pending status in one batch update at the end.
 */
package me.selsarel.upgradeablehoppers.integration.hopper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.api.events.hopper.HopperBreakEvent;
import me.selsarel.upgradeablehoppers.api.framework.blockutil.impl.BlockPosition;
import me.selsarel.upgradeablehoppers.api.hopper.HopperStatus;
import me.selsarel.upgradeablehoppers.config.PluginConfig;
import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.integration.ClaimType;
import me.selsarel.upgradeablehoppers.core.integration.RegionIntegration;
import me.selsarel.upgradeablehoppers.core.integration.region.lands.LandsRegion;
import me.selsarel.upgradeablehoppers.hopper2.HopperManager;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.hopper.geometry.IntPair;
import me.selsarel.upgradeablehoppers.cache.HopperChunk;
import me.selsarel.upgradeablehoppers.cache.WorldHopperCache;
import me.selsarel.upgradeablehoppers.integration.hopper.listener.HopperListenerRegistrar;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

public class LandsIntegration extends RegionIntegration {

    public LandsIntegration(Plugin main, @Nullable String version, boolean debug) {
        super(main, version, debug, false);
    }

    @Override
    public void setup(Plugin main) {
        new HopperListenerRegistrar(main);
    }

    @Override
    public void onRegionUnclaim(LandsRegion land) {
        super.onRegionUnclaim(land);

        // Unclaims whose claim kind is CLAIMING are only acted on when integration.lands.only-land
        // is true; every other kind always proceeds.
        if (land.claimType.getKind() == ClaimType.Kind.CLAIMING && !PluginConfig.getInstance().getBoolean("integration.lands.only-land")) {
            return;
        }

        WorldHopperCache cache = UpgradeableHoppers.getInstance().getDatabase().getWorldHoppers(land.world);
        if (cache == null) return; // no hoppers loaded

        HashMap<Integer, BlockPosition> pendingRemovals = new HashMap<>();
        HopperManager database = UpgradeableHoppers.getInstance().getDatabase();
        List<IntPair> unloadedChunks = new ArrayList<>();

        // Only chunk keys the world cache knows about are visited; each chunk outside the land is
        // skipped, and a key whose chunk object is absent is queued for loading.
        cache.getLoadedChunkKeys().forEach(key -> {
            if (!land.containsChunk(cache.world, key.first, key.second)) return;

            HopperChunk chunk = cache.getChunk(key.first, key.second);
            if (chunk != null) { // all loaded
                chunk.getHoppers().forEach(hopper -> this.scheduleRemoval(land, hopper.getHopperId(), hopper.getHopperCoordinate(), pendingRemovals, true, HopperBreakEvent.Reason.REGION_UNCLAIM));
            } else {
                unloadedChunks.add(key);
            }
        });

        // pendingRemovals is shared with the in-memory pass above, so the single status update
        // after loading covers both passes; if loading fails, the error is logged and no status
        // update is made.
        database.loadHoppers(cache, unloadedChunks).thenAccept(positions -> {
            positions.forEach(data -> this.scheduleRemoval(land, data.hopperId, data, pendingRemovals, true, HopperBreakEvent.Reason.REGION_UNCLAIM));
            UpgradeableHoppers.getInstance().getDatabase().updateHopperStatus(pendingRemovals, HopperStatus.DELETION_PENDING_UNCLAIM);
        }).exceptionally(throwable -> {
            PluginCore.logError("Failed to delete hoppers.", throwable);
            return null;
        });
    }

    @Override
    public void onUntrust(LandsRegion land, UUID target) {
        super.onUntrust(land, target);
        if (!PluginConfig.getInstance().getBoolean("integration.lands.untrust-remove")) return;
        if (UpgradeableHoppers.getInstance().getDatabase().getWorldHoppers(land.world) == null) return;

        UpgradeableHoppers.getInstance().getDatabase().getPlayerAsync(target).thenAccept(player -> {
            HashMap<Integer, BlockPosition> pendingRemovals = new HashMap<>();

            // Iterates over a copy of the player's hopper map, so changes to that map while
            // removals are scheduled do not affect the loop.
            new HashMap<>(player.getHoppers()).forEach((id, position) -> this.scheduleRemoval(land, id, position, pendingRemovals, true, HopperBreakEvent.Reason.REGION_UNTRUST));
            UpgradeableHoppers.getInstance().getDatabase().updateHopperStatus(pendingRemovals, HopperStatus.DELETION_PENDING_UNTRUST);
        }).exceptionally(throwable -> {
            PluginCore.logError("Failed to retrieve player.", throwable);
            return null;
        });
    }

    /**
     * Positions outside the land are skipped. A hopper found in memory is removed directly, and
     * any other hopper is recorded in pendingRemovals for the later status update.
     */
    private void scheduleRemoval(LandsRegion land, int id, BlockPosition position, Map<Integer,
            BlockPosition> pendingRemovals, boolean async, HopperBreakEvent.Reason reason) {
        // Checks the exact block position rather than the chunk, so a hopper in a visited chunk
        // can still be skipped here.
        if (!land.contains(position.world, position.x, position.y, position.z)) return;

        HopperImpl hopper = UpgradeableHoppers.getInstance().getDatabase().getHopper(position);
        if (hopper != null) {
            if (async) {
                // The break runs as a task at the hopper's location and credits the land owner,
                // passing null when the land has no owner or Bukkit.getPlayer finds no online
                // player for that id.
                PluginCore.getScheduler().runTaskAtLocation(hopper.getPosition().toLocation(),
                        () -> hopper.breakHopper(land.owner == null ? null : Bukkit.getPlayer(land.owner),
                        null, reason));
            } else {
                hopper.forceRemove();
            }
        } else {
            pendingRemovals.put(id, position);
        }
    }
}
