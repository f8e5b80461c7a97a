/*
 * Base for shape displays that draw one list of points in large lime dust for a session's player,
 * only in worlds the plugin config enables. Subclasses fill points, clear() empties the list, and
 * render() spawns one particle per stored point.
 */
package me.selsarel.upgradeablehoppers.hopper.display.shape;

import java.util.ArrayList;
import java.util.Collection;

import me.selsarel.upgradeablehoppers.config.PluginConfig;
import me.selsarel.upgradeablehoppers.core.display.ParticleRenderer;
import me.selsarel.upgradeablehoppers.core.util.DisplayMode;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.player.PlayerHoppers;

import org.bukkit.Color;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Player;

public abstract class AbstractParticleDisplay extends ParticleRenderer {

    protected final Collection<int[]> points = new ArrayList<>();
    protected final HopperImpl hopper;
    protected static final Particle.DustOptions LIME_DUST = new Particle.DustOptions(Color.LIME, 2.25F);

    public AbstractParticleDisplay(PlayerHoppers session, HopperImpl hopper) {
        super(session, DisplayMode.DEFAULT, true, null);

        this.hopper = hopper;
    }

    @Override
    public ParticleRenderer.Type getType() {
        return ParticleRenderer.Type.VIEW;
    }

    @Override
    public int getDuration() {
        return 60;
    }

    @Override
    public boolean isEnabled(World world) {
        return PluginConfig.getInstance().isWorldEnabled(world);
    }

    @Override
    protected void clear() {
        this.points.clear();
    }

    /**
     * A no-op by default, so a subclass overrides it only when its shape is built chunk by chunk.
     */
    @Override
    protected void processChunk(int chunkX, int chunkZ) {
        // do nothing
    }

    @Override
    protected void render() {
        Player player = this.viewer.getPlayer();

        this.points.forEach((point) -> {
            // Coordinates are whole block numbers widened to double, so particles land on block
            // corners.
            player.spawnParticle(Particle.REDSTONE, point[0], point[1], point[2], 0, LIME_DUST);
        });
    }
}
