/*
 * Shows one viewing player the hopper's footprint in green and the links that hopper manages in
 * red, as redstone dust particles sent only to that player. The constructor has the hopper write
 * its footprint into greenPoints. processChunk looks up a chunk's hopper set in the viewer's
 * current world and adds an outline for each matching link. render then spawns a particle for
 * every stored point in both lists.
 */
package me.selsarel.upgradeablehoppers.hopper.display;

import java.util.ArrayList;
import java.util.Collection;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.core.display.ParticleRenderer;
import me.selsarel.upgradeablehoppers.config.PluginConfig;
import me.selsarel.upgradeablehoppers.core.player.HopperPlayer;
import me.selsarel.upgradeablehoppers.core.util.DisplayMode;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.cache.ChunkHopperSet;

import org.bukkit.Color;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Green points mark the hopper itself and are collected once. Red points mark links owned by the
 * hopper and are rebuilt chunk by chunk.
 */
public class HopperOutlineDisplay extends ParticleRenderer {

    private static final Particle.DustOptions RED_DUST = new Particle.DustOptions(Color.RED, 1.25F);
    private static final Particle.DustOptions GREEN_DUST = new Particle.DustOptions(Color.GREEN, 1.25F);
    /**
     * Each entry is an x, y, z block triple, and red entries are added only by processChunk.
     */
    private final Collection<int[]> redPoints = new ArrayList<>();
    private final Collection<int[]> greenPoints = new ArrayList<>();
    private final HopperImpl hopper;

    public HopperOutlineDisplay(HopperPlayer viewer, HopperImpl hopper) {
        super(viewer, DisplayMode.DEFAULT, true, null);

        this.hopper = hopper;
        // Filled only here. clear() never empties greenPoints, so the hopper outline stays across
        // passes.
        hopper.addFootprint(this.greenPoints);
    }

    @Override
    public Type getType() {
        return Type.VIEW;
    }

    @Override
    public int getDuration() {
        return -1;
    }

    @Override
    public boolean isEnabled(World world) {
        return PluginConfig.getInstance().isWorldEnabled(world);
    }

    @Override
    protected void clear() {
        this.redPoints.clear();
    }

    @Override
    protected void render() {
        Player player = this.viewer.getPlayer();
        this.redPoints.forEach((point) -> {
            // The int coordinates widen to doubles, so each particle sits on a block corner rather
            // than its centre.
            player.spawnParticle(Particle.REDSTONE, point[0], point[1], point[2], 0, RED_DUST);
        });
        this.greenPoints.forEach((point) -> {
            player.spawnParticle(Particle.REDSTONE, point[0], point[1], point[2], 0, GREEN_DUST);
        });
    }

    @Override
    protected void processChunk(int x, int z) {
        // The lookup uses the world the viewer is in now, not a stored world, and a null set ends
        // the call with nothing added.
        ChunkHopperSet set = UpgradeableHoppers.getInstance().getDatabase().getWorldHoppers(viewer.getPlayer().getWorld()).getChunkSet(x, z);

        if (set == null) {
            return;
        }

        set.getHoppers().forEach((link) -> {
            // Links owned by any other hopper are skipped.
            if (!link.getManager().equals(hopper)) {
                return;
            }

            // addOutline appends into redPoints, so each pass grows the list until clear() runs
            // again.
            addOutline(this.redPoints, link);
        });
    }
}
