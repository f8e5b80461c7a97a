/*
 * Declares typed getters that read one stored record by key and leaves the storage format to
 * subclasses.
 */
package me.selsarel.upgradeablehoppers.storage.base;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.sql.Timestamp;

import org.jetbrains.annotations.NotNull;

/**
 * Typed read access to one stored record.
 */
public abstract class Section {
    public abstract String getString(@NotNull String key);

    public abstract int getInt(@NotNull String name);

    public abstract long getLong(@NotNull String name);

    public abstract double getDouble(@NotNull String name);

    public abstract Timestamp getTimestamp(@NotNull String name);

    public abstract JsonArray getJsonArray(@NotNull String key);

    public abstract JsonObject getJsonObject(@NotNull String name);

    /**
     * Lets a caller test for a key before reading it, since the getters give no shown signal for a
     * missing key.
     */
    public abstract boolean hasKey(@NotNull String key);

    /**
     * Returns the nested record under key, so records can be walked as a tree with the same typed
     * getters.
     */
    public abstract Section getSection(@NotNull String key);
}
