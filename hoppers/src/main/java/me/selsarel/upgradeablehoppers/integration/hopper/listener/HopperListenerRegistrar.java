/*
 * Listens at MONITOR priority for chunk unclaims, land deletions and untrusts, and turns each into
 * LandsRegion values that are passed to the shared ClaimsIntegration. An unclaim becomes one CHUNK
 * region holding the single chunk. A deletion or untrust becomes one LAND region per world,
 * holding the land's chunks in that world. The constructor registers the listener, so creating an
 * instance is all that is needed.
 */
package me.selsarel.upgradeablehoppers.integration.hopper.listener;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import me.selsarel.lands.api.events.LandDeleteEvent;
import me.selsarel.lands.api.events.LandUnclaimChunkEvent;
import me.selsarel.lands.api.events.LandUntrustPlayerEvent;
import me.selsarel.lands.api.land.ChunkCoordinate;
import me.selsarel.lands.api.land.Land;
import me.selsarel.upgradeablehoppers.core.integration.ClaimType;
import me.selsarel.upgradeablehoppers.core.integration.ClaimsIntegration;
import me.selsarel.upgradeablehoppers.core.integration.region.lands.LandsRegion;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

/**
 * Turns the Lands events into region callbacks of the registered region integrations. It is
 * registered by a region integration, so the ClaimsIntegration exists by then.
 */
public class HopperListenerRegistrar implements Listener {

    public HopperListenerRegistrar(Plugin plugin) {
        // Because registration happens here, every new instance adds one more listener, and each
        // event is then handled once per instance.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onChunkUnclaim(LandUnclaimChunkEvent event) {
        // Set.of gives an immutable one-element set holding the key of the unclaimed chunk.
        Set<Long> chunk = Set.of(LandsRegion.chunkKey(event.getX(), event.getZ()));
        ClaimsIntegration.getInstance().onRegionUnclaim(new LandsRegion(ClaimType.CHUNK, event.getWorld(), event.getLand().getOwnerUID(), chunk));
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onLandDelete(LandDeleteEvent event) {
        forEachRegion(event.getLand(), ClaimsIntegration.getInstance()::onRegionUnclaim);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onUntrust(LandUntrustPlayerEvent event) {
        UUID target = event.getTarget();
        forEachRegion(event.getLand(), region -> ClaimsIntegration.getInstance().onUntrust(region, target));
    }

    /**
     * One region per world in which the land claims chunks.
     */
    private void forEachRegion(Land land, Consumer<LandsRegion> action) {
        for (World world : Bukkit.getWorlds()) {
            Collection<ChunkCoordinate> claimed = land.getChunks(world);
            // A null collection skips the world, but an empty one still yields a region with no
            // chunks.
            if (claimed == null) continue;

            Set<Long> chunks = new HashSet<>();
            for (ChunkCoordinate chunk : claimed) {
                chunks.add(LandsRegion.chunkKey(chunk.getX(), chunk.getZ()));
            }

            action.accept(new LandsRegion(ClaimType.LAND, world, land.getOwnerUID(), chunks));
        }
    }
}
