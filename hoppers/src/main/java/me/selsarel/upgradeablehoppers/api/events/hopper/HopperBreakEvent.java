/*
 * A cancellable Bukkit event that carries the hopper about to be removed, the player involved if
 * any, and the cause. It keeps its own static handler list, which Bukkit's event system finds
 * through getHandlerList.
 */
package me.selsarel.upgradeablehoppers.api.events.hopper;

import me.selsarel.upgradeablehoppers.api.hopper.Hopper;
import me.selsarel.upgradeablehoppers.api.player.HopperPlayer;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fired before a hopper is removed. Cancelling it keeps the hopper.
 */
public class HopperBreakEvent extends HopperPlayerCancellableEvent {

    /**
     * One list shared by every instance; both getHandlers and the static getHandlerList return it.
     */
    private static final HandlerList handlerList = new HandlerList();
    @NotNull
    private final Reason reason;

    /**
     * The player may be null, while hopper and reason are required.
     */
    public HopperBreakEvent(@NotNull Hopper hopper, @Nullable HopperPlayer player, @NotNull Reason reason) {
        super(hopper, player);
        this.reason = reason;
    }

    @NotNull
    public Reason getReason() {
        return reason;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    @Override
    public HandlerList getHandlers() {
        return handlerList;
    }

    /**
     * Names the cause of a removal, for example REGION_UNTRUST.
     */
    public enum Reason {
        PLAYER, INVALID, EXPLOSION, REGION_UNCLAIM, REGION_UNTRUST
    }
}
