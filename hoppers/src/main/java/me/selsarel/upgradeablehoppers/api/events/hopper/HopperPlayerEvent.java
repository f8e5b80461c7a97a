package me.selsarel.upgradeablehoppers.api.events.hopper;

import me.selsarel.upgradeablehoppers.api.framework.utils.Checks;
import me.selsarel.upgradeablehoppers.api.hopper.Hopper;
import me.selsarel.upgradeablehoppers.api.player.HopperPlayer;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for hopper events initiated by players.
 */
public abstract class HopperPlayerEvent extends Event {
    @Nullable
    protected final HopperPlayer player;
    @NotNull
    protected final Hopper hopper;

    /**
     * Event with hopper initiated by player.
     *
     * @param hopper Hopper.
     * @param player Hopper player.
     */
    protected HopperPlayerEvent(@NotNull Hopper hopper, @Nullable HopperPlayer player) {
        // The async flag follows the calling thread. Bukkit rejects a sync event fired off the
        // main thread and an async one fired on it, so this lets the event be called from either.
        super(!Bukkit.isPrimaryThread());
        // Only the hopper is required. The player may be null.
        Checks.requireNonNull(hopper, "hopper");

        this.player = player;
        this.hopper = hopper;
    }

    /**
     * Get hopper player.
     *
     * @return Hopper player.
     */
    @Nullable
    public final HopperPlayer getHopperPlayer() {
        // Listeners must expect null here.
        return player;
    }

    /**
     * Get hopper.
     *
     * @return Hopper.
     */
    @NotNull
    public final Hopper getHopper() {
        return hopper;
    }
}
