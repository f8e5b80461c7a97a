package me.selsarel.upgradeablehoppers.hopper.storage;

import com.google.gson.JsonObject;

import java.util.UUID;

import me.selsarel.upgradeablehoppers.core.player.PlayerEntry;

import org.jetbrains.annotations.Nullable;

/**
 * Both constructors only delegate to PlayerEntry. hopperId may be null.
 */
public class PersistentHopper extends PlayerEntry {

    public PersistentHopper(JsonObject data) {
        super(data);
    }

    public PersistentHopper(UUID uuid, @Nullable String hopperId, String displayName, boolean cached) {
        super(uuid, hopperId, displayName, cached);
    }
}
