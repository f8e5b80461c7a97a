/*
 * Contract for persisting one object type: save writes it, and load rebuilds it from a Storage or
 * yields null.
 */
package me.selsarel.upgradeablehoppers.storage.base;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Handler<T> {
    public abstract void save(@NotNull T obj);

    public abstract long getTimestamp();

    @NotNull
    public abstract String getKey();

    @Nullable
    public abstract T load(@NotNull Storage storage);
}
