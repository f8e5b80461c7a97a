/*
 * Names the load order of a config file; NORMAL is its only value.
 */
package me.selsarel.upgradeablehoppers.core.config;

/**
 * The load order of a config file.
 */
public enum LoadPriority {
   NORMAL
}
