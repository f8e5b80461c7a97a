/*
 * Tracks whether a stored object has unsaved changes. The default methods are aliases for the
 * abstract ones, and saveIfDirty puts the check and the save together.
 */
package me.selsarel.upgradeablehoppers.api.framework.holder;

import java.util.concurrent.CompletableFuture;

/**
 * Dirty tracking for stored objects. The periodic save task reads it.
 */
public interface ChangeSaveable {

    CompletableFuture<Void> save();

    CompletableFuture<Void> delete();

    CompletableFuture<Void> saveAndPublishToRedis();

    int compareToSave(ChangeSaveable other);

    long getLastChangeSave();

    boolean hasSaveChange();

    boolean forceSaveOnShutdown();

    void setChangeSaveTime();

    void setSaveChange();

    /**
     * Default aliases: each one only forwards to the matching method above.
     */
    default long getLastTouched() {
        return getLastChangeSave();
    }

    default int compareByTime(ChangeSaveable other) {
        return compareToSave(other);
    }

    default boolean isPendingSave() {
        return hasSaveChange();
    }

    default void markClean() {
        setChangeSaveTime();
    }

    default void markDirty() {
        setSaveChange();
    }

    /**
     * Saves only when a change is pending.
     */
    default boolean saveIfDirty() {
        // With no pending change the method returns false and calls nothing.
        if (!isPendingSave()) {
            return false;
        }

        // The returned future is not awaited, so true means a save was started, not that it
        // finished.
        save();
        return true;
    }
}
