package me.selsarel.upgradeablehoppers.core.storage.data;

/**
 * A change in the storage, handed to storage event listeners.
 */
public interface Event {
}
