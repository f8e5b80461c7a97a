package me.selsarel.upgradeablehoppers.core.cache;

/**
 * The core's cache handle. Nothing is kept in it yet; the core only creates it.
 */
public class Cache {
}
