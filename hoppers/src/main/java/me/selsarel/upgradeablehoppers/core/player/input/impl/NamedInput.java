/*
 * Collects a name from the player over chat or a Bedrock form and keeps it as the input value with
 * every space removed; the prompt message key is chosen per instance.
 */
package me.selsarel.upgradeablehoppers.core.player.input.impl;

import me.selsarel.upgradeablehoppers.core.player.HopperPlayer;
import me.selsarel.upgradeablehoppers.core.player.input.ChatInput;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Requires input which is a single word and is treated as a name.
 */
public abstract class NamedInput extends ChatInput<String> {

    @NotNull
    protected final String promptKey;

    /**
     * promptKey is set after the super call, but ChatInput reads getMessageKey only once start
     * shows the prompt or runs the timer.
     */
    public NamedInput(@NotNull HopperPlayer hopperPlayer, @NotNull String promptKey, int timeout) {
        super(hopperPlayer, timeout);
        this.promptKey = promptKey;
    }

    public NamedInput(@NotNull HopperPlayer hopperPlayer) {
        this(hopperPlayer, "chat-input.name", ChatInput.defaultTimeout);
    }

    public NamedInput(@NotNull HopperPlayer hopperPlayer, @NotNull String promptKey) {
        this(hopperPlayer, promptKey, ChatInput.defaultTimeout);
    }

    @Override
    @NotNull
    protected final String getMessageKey() {
        return this.promptKey;
    }

    @Nullable
    public String stripSpaces(@NotNull String s, boolean notify) {
        // Only the space character is removed, so "Big Hopper" becomes "BigHopper"; the result is
        // never null, so all-space input gives an empty name.
        return s.replace(" ", "");
    }

    @Override
    @Nullable
    public String parse(@NotNull String s, boolean notify) {
        return this.stripSpaces(s, notify);
    }
}
