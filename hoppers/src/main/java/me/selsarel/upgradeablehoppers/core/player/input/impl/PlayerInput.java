/*
 * Asks the player for another player's name and resolves it to a PlayerEntry through the core's
 * dummy player lookup; an unknown name gives null, which makes ChatInput finish without a value
 * and clear the cached menu after two seconds.
 */
package me.selsarel.upgradeablehoppers.core.player.input.impl;

import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.player.HopperPlayer;
import me.selsarel.upgradeablehoppers.core.player.PlayerEntry;
import me.selsarel.upgradeablehoppers.core.player.input.ChatInput;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks for the name of a known player; the value it produces is a PlayerEntry.
 */
public abstract class PlayerInput extends ChatInput<PlayerEntry> {

    public PlayerInput(HopperPlayer hopperPlayer, int timeout) {
        super(hopperPlayer, timeout);
    }

    public PlayerInput(@NotNull HopperPlayer hopperPlayer) {
        super(hopperPlayer);
    }

    @Override
    protected @NotNull String getMessageKey() {
        return "chat-input.player";
    }

    @Nullable
    public PlayerEntry findPlayer(@NotNull String name, boolean notify) {
        // The name is passed exactly as typed, spaces and letter case included.
        PlayerEntry entry = PluginCore.getInstance().getDummyPlayers().getByName(name);

        // With notify set, an unknown name sends general.input.player with {input} replaced by the
        // typed name.
        if (entry == null && notify) {
            this.user.sendMessage("general.input.player", new String[] {"{input}"}, new String[] {name});
        }

        return entry;
    }

    @Override
    @Nullable
    public PlayerEntry parse(@NotNull String s, boolean notify) {
        return this.findPlayer(s, notify);
    }
}
