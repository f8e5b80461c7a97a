/*
 * A cancellable event fired with the hopper, the player if any, and the block inventory holder it
 * is about to link to. It keeps its own handler list, as Bukkit requires of every event class.
 */
package me.selsarel.upgradeablehoppers.api.events.hopper.link;

import me.selsarel.upgradeablehoppers.api.events.hopper.HopperPlayerCancellableEvent;
import me.selsarel.upgradeablehoppers.api.hopper.Hopper;
import me.selsarel.upgradeablehoppers.api.player.HopperPlayer;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.BlockInventoryHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fired before a hopper is linked to a container. Cancelling it stops the link.
 */
public class LinkCreationEvent extends HopperPlayerCancellableEvent {

    /**
     * Static and separate from the other hopper events, so listeners of this event receive only
     * link creations.
     */
    private static final HandlerList handlerList = new HandlerList();
    @NotNull
    private final BlockInventoryHolder target;

    /**
     * The target is the container's inventory holder, not a block or position; the player may be
     * null.
     */
    public LinkCreationEvent(@NotNull Hopper hopper, @Nullable HopperPlayer player, @NotNull BlockInventoryHolder target) {
        super(hopper, player);
        this.target = target;
    }

    @NotNull
    public BlockInventoryHolder getTarget() {
        return target;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    @Override
    public HandlerList getHandlers() {
        return handlerList;
    }
}
