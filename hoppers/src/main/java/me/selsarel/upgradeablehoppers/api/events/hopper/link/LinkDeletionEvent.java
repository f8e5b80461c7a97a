/*
 * Reports a removed link together with its hopper, the player if any, and the cause. It extends
 * the plain base instead of the cancellable one, so listeners can only observe and cannot keep the
 * link.
 */
package me.selsarel.upgradeablehoppers.api.events.hopper.link;

import me.selsarel.upgradeablehoppers.api.events.hopper.HopperPlayerEvent;
import me.selsarel.upgradeablehoppers.api.hopper.Hopper;
import me.selsarel.upgradeablehoppers.api.hopper.link.Link;
import me.selsarel.upgradeablehoppers.api.player.HopperPlayer;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Notice that a link was removed. It may be fired off the main thread.
 */
public class LinkDeletionEvent extends HopperPlayerEvent {

    /**
     * One static list per event class; both getHandlers and getHandlerList return it.
     */
    private static final HandlerList handlerList = new HandlerList();
    @NotNull
    private final Link link;
    @NotNull
    private final Reason reason;

    /**
     * The link object is passed as it was, so listeners can still read its position and type.
     */
    public LinkDeletionEvent(@NotNull Hopper hopper, @Nullable HopperPlayer player, @NotNull Link link, @NotNull Reason reason) {
        super(hopper, player);
        this.link = link;
        this.reason = reason;
    }

    @NotNull
    public Link getLink() {
        return link;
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
     * Fewer causes than a hopper removal has; region causes do not apply here.
     */
    public enum Reason {
        PLAYER, INVALID, EXPLOSION
    }
}
