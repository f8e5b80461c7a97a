/*
 * Base class for repeating particle displays. The constructor records the renderer in a static
 * per-viewer, per-type table and starts a scheduler task that calls tick every mode.period ticks.
 * Each tick checks the viewer and pass count, then runs clear, prepare, processChunk for each
 * chunk in the square of mode.chunkRange around the viewer, and render, in that order. stop
 * cancels the task, removes this renderer from the table and runs onEnd once. Subclasses supply
 * the type, duration, world check and drawing steps.
 */
package me.selsarel.upgradeablehoppers.core.display;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.core.player.HopperPlayer;
import me.selsarel.upgradeablehoppers.core.util.DisplayMode;
import me.selsarel.upgradeablehoppers.link.hopper.HopperLink;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.Nullable;

/**
 * Particles shown to one player. Each pass clears the points, collects them for the chunks around
 * the player and draws them, until the duration ends.
 */
public abstract class ParticleRenderer {

    public enum Type {
        VIEW
    }

    /**
     * The outer map is keyed by viewer UUID; each inner map is created on first use and is not
     * removed when it becomes empty.
     */
    private static final Map<UUID, Map<Type, ParticleRenderer>> active = new ConcurrentHashMap<>();

    protected final HopperPlayer viewer;
    protected final DisplayMode mode;
    @Nullable
    private final Runnable onEnd;
    private final BukkitTask task;
    /**
     * Counts ticks that passed the checks in tick, whether or not they drew anything.
     */
    private int passes;

    /**
     * @param replace stops the viewer's display of the same type first
     * @param onEnd runs when the display ends
     */
    public ParticleRenderer(HopperPlayer viewer, DisplayMode mode, boolean replace, @Nullable Runnable onEnd) {
        this.viewer = viewer;
        this.mode = mode;
        this.onEnd = onEnd;

        // getType is called here, before subclass fields are set, so it must return a value that
        // does not depend on them.
        Map<Type, ParticleRenderer> displays = active.computeIfAbsent(viewer.getUniqueId(), uuid -> new EnumMap<>(Type.class));
        ParticleRenderer old = displays.get(getType());
        // Without replace, the old display keeps running but loses its slot. Its later stop leaves
        // this renderer in place, because remove(key, value) removes only an exact match.
        if (replace && old != null) {
            old.stop();
        }

        displays.put(getType(), this);
        // Delay 0 schedules the first tick through the scheduler rather than running it inside
        // this constructor.
        this.task = Bukkit.getScheduler().runTaskTimer(UpgradeableHoppers.getInstance(), this::tick, 0L, mode.period);
    }

    /**
     * The display of that type the player sees now, if any.
     */
    @Nullable
    public static ParticleRenderer getActive(UUID uuid, Type type) {
        Map<Type, ParticleRenderer> displays = active.get(uuid);
        return displays == null ? null : displays.get(type);
    }

    public abstract Type getType();

    /**
     * Number of passes, or -1 to show until stopped.
     */
    public abstract int getDuration();

    public abstract boolean isEnabled(World world);

    protected abstract void clear();

    protected abstract void render();

    protected abstract void processChunk(int chunkX, int chunkZ);

    /**
     * Runs once per pass before the chunks, with the viewer's chunk.
     */
    public void prepare(int chunkX, int chunkZ) {
    }

    private void tick() {
        Player player = viewer.getPlayer();

        // Duration counts passes: with duration 3, three passes run and the fourth tick stops. A
        // duration of -1 never stops here.
        if (player == null || !player.isOnline() || (getDuration() >= 0 && passes >= getDuration())) {
            stop();
            return;
        }

        // Counted before the world check, so passes in a disabled world still use up the duration.
        passes++;
        if (!isEnabled(player.getWorld())) return;

        Location location = player.getLocation();
        // A right shift by 4 divides by 16 and rounds toward negative infinity, so block -1 falls
        // in chunk -1, not 0.
        int chunkX = location.getBlockX() >> 4;
        int chunkZ = location.getBlockZ() >> 4;

        clear();
        prepare(chunkX, chunkZ);

        // With chunkRange 2 this visits a 5 by 5 square of 25 chunks centred on the viewer's
        // chunk.
        for (int x = chunkX - mode.chunkRange; x <= chunkX + mode.chunkRange; x++) {
            for (int z = chunkZ - mode.chunkRange; z <= chunkZ + mode.chunkRange; z++) {
                processChunk(x, z);
            }
        }

        render();
    }

    public void stop() {
        // Makes stop idempotent, so onEnd runs only once even if both tick and a caller stop the
        // display.
        if (task.isCancelled()) return;
        task.cancel();

        Map<Type, ParticleRenderer> displays = active.get(viewer.getUniqueId());
        if (displays != null) {
            displays.remove(getType(), this);
        }

        if (onEnd != null) {
            onEnd.run();
        }
    }

    /**
     * Adds the corners of the link's block.
     */
    protected void addOutline(Collection<int[]> points, HopperLink link) {
        int x = link.position.getX();
        int y = link.position.getY();
        int z = link.position.getZ();

        for (int dx = 0; dx <= 1; dx++) {
            for (int dy = 0; dy <= 1; dy++) {
                for (int dz = 0; dz <= 1; dz++) {
                    // Eight points, one for each mix of +0 and +1 per axis: block (10, 64, -3)
                    // gives corners from (10, 64, -3) to (11, 65, -2).
                    points.add(new int[]{x + dx, y + dy, z + dz});
                }
            }
        }
    }
}
