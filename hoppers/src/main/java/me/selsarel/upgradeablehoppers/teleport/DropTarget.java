/*
 * Enumerates drop targets, with GROUND as its one constant.
 */
package me.selsarel.upgradeablehoppers.teleport;

public enum DropTarget {
    GROUND
}
