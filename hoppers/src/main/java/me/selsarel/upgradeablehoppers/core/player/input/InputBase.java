package me.selsarel.upgradeablehoppers.core.player.input;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.gui.menu.Menu;
import me.selsarel.upgradeablehoppers.core.player.HopperPlayer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Value provided by user.
 * Get value by {@link #getValue()} once the input has been completed.
 */
public abstract class InputBase<T> {

    protected T value;
    @NotNull
    protected final HopperPlayer user;
    @Nullable
    private final Menu<?, ?, ?, ?> cachedMenu;
    protected boolean finished;

    public InputBase(@NotNull HopperPlayer user) {
        // The menu open when input begins is marked cached so it outlives the prompt; finish
        // schedules its clearing.
        this.cachedMenu = user.getMenu();
        this.user = user;

        if (this.cachedMenu != null) {
            this.cachedMenu.markCached();
        }
    }

    @Nullable
    protected abstract T parse(@NotNull String s, boolean notify);

    protected abstract CompletableFuture<Boolean> validate(@NotNull T input, boolean notify);

    /**
     * Clears the cache if such exists.
     */
    protected final void clearCache() {
        if (this.cachedMenu != null) {
            this.cachedMenu.clearCache();
        }
    }

    /**
     * Unregister from user prompts
     */
    protected void unregister() {
        this.user.unregisterInput(this);
    }

    /**
     * @param scheduleClear schedule a clear of the cache?
     * @param delay the delay after finishing to clear the cache if applicable.
     */
    public final void finish(boolean scheduleClear, int delay) {
        this.finished = true;
        // Unregistering always happens, even when no clear is scheduled.
        this.unregister();

        // Delay is in seconds. Without a cached menu nothing is scheduled.
        if (scheduleClear && this.cachedMenu != null) {
            PluginCore.getScheduler().runTaskLater(this::clearCache, delay, TimeUnit.SECONDS);
        }
    }

    /**
     * Get value that user provided between {@link #start()} and {@link #finish(boolean, int)}.
     */
    @NotNull
    public final T getValue() {
        // Set only by complete after validation returns true.
        return this.value;
    }

    /**
     * Start input by registering to listen to player interaction/input.
     */
    public abstract void start();

    protected final CompletableFuture<Boolean> complete(T input, boolean notify) {
        // Runs on whichever thread completes the validation future. Accepted input clears the
        // cache at once; rejected input clears it after 2 seconds.
        return this.validate(input, notify).thenApply(valid -> {
            if (valid) {
                this.value = input;
                this.finish(true, 0);
                return true;
            } else {
                this.finish(true, 2);
                return false;
            }
        });
    }
}
