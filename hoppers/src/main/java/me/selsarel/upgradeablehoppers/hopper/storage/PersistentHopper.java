/*
 * Gives hopper storage its own PlayerEntry type, which can be built from saved JSON data or from a
 * UUID, name, language and cached flag.
 */
package me.selsarel.upgradeablehoppers.hopper.storage;

import com.google.gson.JsonObject;

import java.util.UUID;

import me.selsarel.upgradeablehoppers.core.player.PlayerEntry;

import org.jetbrains.annotations.Nullable;

/**
 * Both constructors only delegate to PlayerEntry. language may be null.
 */
public class PersistentHopper extends PlayerEntry {

    /**
     * All reading of the JSON fields happens in PlayerEntry.
     */
    public PersistentHopper(JsonObject data) {
        super(data);
    }

    public PersistentHopper(UUID uuid, String name, @Nullable String language, boolean cached) {
        super(uuid, name, language, cached);
    }
}
