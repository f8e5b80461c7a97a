/*
 * Adds a hopper-count requirement to Lands land and nation levels, read from each level's
 * "requirements.upgradeablehoppers.hoppers" section once Lands has loaded. A land's value sums the
 * per-chunk hopper counts in the plugin database over the land's chunks. A nation's value sums the
 * cached values of its member lands. Place and break events then nudge the owning land's cached
 * count by one instead of recounting. All requirements and cache updates share the key
 * "upgradeablehoppers_hoppers", so renaming it in one place breaks the link between them.
 */
package me.selsarel.upgradeablehoppers.transfer.claims.lands;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import me.selsarel.lands.api.LandsIntegration;
import me.selsarel.lands.api.land.ChunkCoordinate;
import me.selsarel.lands.api.land.Land;
import me.selsarel.lands.api.levels.Level;
import me.selsarel.lands.api.levels.requirement.CachedRequirement;
import me.selsarel.lands.api.memberholder.MemberHolder;
import me.selsarel.lands.api.nation.Nation;
import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.util.TextKit;
import me.selsarel.upgradeablehoppers.core.integration.plugin.PluginIntegration;
import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.api.events.hopper.HopperBreakEvent;
import me.selsarel.upgradeablehoppers.api.events.hopper.HopperPlaceEvent;
import me.selsarel.upgradeablehoppers.cache.WorldHopperCache;
import me.selsarel.upgradeablehoppers.hopper.geometry.IntPair;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LandsHopperRequirements extends PluginIntegration implements Listener {

    /**
     * Built during field initialisation, before the constructor body registers its load callback.
     */
    private final LandsIntegration landsIntegration = LandsIntegration.of(UpgradeableHoppers.getInstance());
    /**
     * Becomes true once any land requirement is added, or once the nation branch registers its
     * placeholder land requirement.
     */
    private boolean registeredRequirement;

    public LandsHopperRequirements(Plugin plugin) {
        super(plugin, "Lands");
        // Levels are only read inside this callback, after Lands reports it has loaded; the land
        // branch runs before the nation branch.
        landsIntegration.onLoad(() -> {
            @Nullable Map<Level, ConfigurationSection> landSections = landsIntegration.getLevelsHandler().getLandSection();
            if (landSections != null) {
                for (Map.Entry<Level, ConfigurationSection> entry : landSections.entrySet()) {
                    ConfigurationSection requirementSection = entry.getValue().getConfigurationSection("requirements.upgradeablehoppers.hoppers");
                    if (requirementSection == null) continue;
                    // A missing or negative "required" value becomes 0, so -5 is stored as 0.
                    int required = Math.max(requirementSection.getInt("required", 0), 0);
                    String name = TextKit.format(requirementSection.getString("title", "Requirement Name"));
                    List<String> description = requirementSection.getStringList("description");
                    // Formats each description line in place before the list is handed to the
                    // requirement.
                    for (int i = 0; i < description.size(); i++) {
                        description.set(i, TextKit.format(description.get(i)));
                    }
                    entry.getKey().addRequirement(
                            new CachedRequirement(UpgradeableHoppers.getInstance(), "upgradeablehoppers_hoppers", name, description, required, String.valueOf(required)) {
                                @NotNull
                                @Override
                                public String getProgressDisplay(@NotNull final MemberHolder holder) {
                                    // The cached float value is truncated for display, so 12.0
                                    // against 20 shows "12/20".
                                    return (int) getValue(holder) + "/" + required;
                                }

                                @Override
                                public float retrieveValue(@NotNull final MemberHolder holder) {
                                    // This requirement is only attached to land levels, so any
                                    // other holder type is rejected.
                                    if (!(holder instanceof Land)) {
                                        throw new IllegalArgumentException(holder + " of type " + holder.getType() + " is not a land.");
                                    }
                                    Land land = (Land) holder;
                                    int hoppers = 0;
                                    for (WorldHopperCache worldData : UpgradeableHoppers.getInstance().getDatabase().getWorlds()) {
                                        // A null result means the land has no chunks in that
                                        // world, and the world is skipped.
                                        Collection<ChunkCoordinate> chunks = land.getChunks(worldData.world);
                                        if (chunks == null) continue;
                                        for (ChunkCoordinate chunk : chunks) {
                                            // Chunks with no entry add 0. For example, chunks
                                            // (0,0) holding 3 and (0,1) absent give 3.
                                            hoppers += worldData.chunkIndexes.getOrDefault(new IntPair(chunk.getX(), chunk.getZ()), 0);
                                        }
                                    }
                                    return hoppers;
                                }
                            });
                    // Lets the nation branch know a land requirement under the shared key already
                    // exists.
                    registeredRequirement = true;
                }
            }
            @Nullable Map<Level, ConfigurationSection> nationSections = landsIntegration.getLevelsHandler().getNationSection();
            if (nationSections != null) {
                for (Map.Entry<Level, ConfigurationSection> entry : nationSections.entrySet()) {
                    ConfigurationSection requirementSection = entry.getValue().getConfigurationSection("requirements.upgradeablehoppers.hoppers");
                    if (requirementSection == null) continue;
                    int required = Math.max(requirementSection.getInt("required", 0), 0);
                    String name = TextKit.format(requirementSection.getString("title", "Requirement Name"));
                    List<String> description = requirementSection.getStringList("description");
                    for (int i = 0; i < description.size(); i++) {
                        description.set(i, TextKit.format(description.get(i)));
                    }
                    // Each configured nation level gets its own requirement built from that
                    // level's title, description and required count.
                    entry.getKey().addRequirement(this.createNationRequirement(name, description, required));
                    if (!registeredRequirement) {
                        // Runs only when no land level configured the requirement, and at most
                        // once, using the first nation entry's text and count. Its retrieveValue
                        // reports 0 for every land, so nation sums still have a land-side
                        // requirement under the shared key.
                        landsIntegration.getLevelsHandler().registerCachedLandRequirement(
                                new CachedRequirement(UpgradeableHoppers.getInstance(), "upgradeablehoppers_hoppers", name, description, required, String.valueOf(required)) {
                                    @Override
                                    public float retrieveValue(@NotNull final MemberHolder holder) {
                                        return 0;
                                    }
                                });
                        registeredRequirement = true;
                    }
                }
            }
        });
    }

    @Override
    public void registerListeners() {
        Bukkit.getPluginManager().registerEvents(this, UpgradeableHoppers.getInstance());
    }

    /**
     * MONITOR with ignoreCancelled means this runs after the other handlers, and only when the
     * break was not cancelled, so the count drops only for breaks that go through.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onHopperBreak(HopperBreakEvent event) {
        updateHopperCache(event.getHopper().getLocation(), -1);
    }

    /**
     * Same ordering as breaks. The count rises by one only for placements that were not cancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onHopperPlace(HopperPlaceEvent event) {
        updateHopperCache(event.getHopper().getLocation(), 1);
    }

    /**
     * Reads each member land's cached value rather than recounting chunks. A nation with lands
     * caching 4 and 6 yields 10.
     */
    private float getNationHopperCount(final Nation nation) {
        float hoppers = 0;
        for (Land land : nation.getLands()) {
            hoppers += land.getCachedRequirement("upgradeablehoppers_hoppers");
        }
        return hoppers;
    }

    private void updateHopperCache(Location location, int change) {
        // Shifting by 4 turns block coordinates into chunk coordinates: x=37 gives chunk 2, and
        // x=-1 gives chunk -1, because the arithmetic shift rounds down.
        Land land = landsIntegration.getLandByChunk(location.getWorld(), location.getBlockX() >> 4, location.getBlockZ() >> 4);
        // Hoppers outside any claimed land change no count.
        if (land == null) return;
        // A failed update is logged and mapped to null, so the error does not propagate further.
        land.modifyRequirementCache("upgradeablehoppers_hoppers", change, true).exceptionally(ex -> {
            PluginCore.logError("Failed to modify requirement cache.", ex);
            return null;
        });
    }

    private CachedRequirement createNationRequirement(String name, List<String> description, int required) {
        return new CachedRequirement(UpgradeableHoppers.getInstance(), "upgradeablehoppers_hoppers", name, description, required, String.valueOf(required)) {
            @NotNull
            @Override
            public String getProgressDisplay(@NotNull final MemberHolder holder) {
                return (int) getValue(holder) + "/" + required;
            }

            @Override
            public float retrieveValue(@NotNull MemberHolder holder) {

                // Only nation levels receive this requirement, so any other holder is rejected.
                if (!(holder instanceof Nation)) {
                    throw new IllegalArgumentException(holder + " of type " + holder.getType() + " is not a nation.");
                }
                return getNationHopperCount((Nation) holder);
            }
        };
    }
}
