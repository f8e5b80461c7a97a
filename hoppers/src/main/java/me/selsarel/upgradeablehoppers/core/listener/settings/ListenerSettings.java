package me.selsarel.upgradeablehoppers.core.listener.settings;

/**
 * Settings for the core listeners. The core only holds and hands out this object; no listener
 * reads a setting from it yet.
 */
public class ListenerSettings {
}
