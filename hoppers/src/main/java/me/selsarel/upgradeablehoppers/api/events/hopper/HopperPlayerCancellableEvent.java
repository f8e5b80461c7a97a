/*
 * Adds a cancel flag to the hopper-and-player event base, so subclasses supply only their own data
 * and handler list.
 */
package me.selsarel.upgradeablehoppers.api.events.hopper;

import me.selsarel.upgradeablehoppers.api.hopper.Hopper;
import me.selsarel.upgradeablehoppers.api.player.HopperPlayer;

import org.bukkit.event.Cancellable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the hopper events that a listener can cancel.
 */
public abstract class HopperPlayerCancellableEvent extends HopperPlayerEvent implements Cancellable {
    /**
     * Starts false; only setCancelled changes it, and whoever fired the event reads it after the
     * listeners ran.
     */
    private boolean cancelled;

    protected HopperPlayerCancellableEvent(@NotNull Hopper hopper, @Nullable HopperPlayer player) {
        super(hopper, player);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
