package me.selsarel.upgradeablehoppers.core.storage.handler;

/**
 * A handler of the core's player data.
 */
public interface DataHandler {
}
