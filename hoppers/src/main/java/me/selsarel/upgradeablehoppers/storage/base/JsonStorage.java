/*
 * Reads typed values out of a Gson JsonObject for the Storage API, with no parsing or I/O of its
 * own. Nested objects become child JsonStorage sections that share the parent's type, so reads can
 * walk a tree of keys.
 */
package me.selsarel.upgradeablehoppers.storage.base;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.sql.Timestamp;

import org.jetbrains.annotations.NotNull;

public class JsonStorage extends Storage {
    private final JsonObject json;

    public JsonStorage(JsonObject json, Type type) {
        super(type);
        this.json = json;
    }

    @Override
    public String getString(@NotNull String key) {
        JsonElement element = this.json.get(key);
        // A JSON null value maps to a Java null, and any other element is returned in its string
        // form.
        return element.isJsonNull() ? null : element.getAsString();
    }

    @Override
    public int getInt(@NotNull String name) {
        return this.json.get(name).getAsInt();
    }

    @Override
    public long getLong(@NotNull String name) {
        return this.json.get(name).getAsLong();
    }

    @Override
    public double getDouble(@NotNull String name) {
        return this.json.get(name).getAsDouble();
    }

    @Override
    public void load() {

    }

    @Override
    public Timestamp getTimestamp(@NotNull String name) {
        // The stored number is read as epoch milliseconds, the unit Timestamp's constructor takes.
        return new Timestamp(this.json.get(name).getAsLong());
    }

    @Override
    public JsonArray getJsonArray(@NotNull String key) {
        // A missing key and a non-array value both yield null rather than throwing.
        if (!json.has(key)) {
            return null;
        }

        JsonElement element = this.json.get(key);
        return element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    @Override
    public JsonObject getJsonObject(@NotNull String name) {
        if (!this.json.has(name)) {
            return null;
        }

        JsonElement element = this.json.get(name);
        return element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    @Override
    public boolean hasKey(@NotNull String key) {
        return this.json.has(key);
    }

    @Override
    public Section getSection(@NotNull String key) {
        JsonObject section = this.getJsonObject(key);
        return section == null ? null : new JsonStorage(section, type);
    }
}
