package me.selsarel.upgradeablehoppers.common.storage.backend.impl;

/**
 * A storage backend handle.
 */
public interface StorageBackend {
}
