/*
 * Names the kinds of positions a list menu can show; hoppers are the only kind.
 */
package me.selsarel.upgradeablehoppers.hopper.impl.storage;

/**
 * The kind of positions a list menu shows.
 */
public enum StorageType {
    HOPPER
}
