/*
 * Player record whose two constructors build it from a stored JSON object or from a UUID with an
 * optional name, leaving all work to PlayerBase.
 */
package me.selsarel.upgradeablehoppers.player;

import com.google.gson.JsonObject;

import java.util.UUID;

import me.selsarel.upgradeablehoppers.core.player.PlayerBase;

import org.jetbrains.annotations.Nullable;

public class PlayerData extends PlayerBase {
    public PlayerData(JsonObject json) {
        super(json);
    }

    public PlayerData(UUID uuid, @Nullable String name) {
        super(uuid, name);
    }
}
