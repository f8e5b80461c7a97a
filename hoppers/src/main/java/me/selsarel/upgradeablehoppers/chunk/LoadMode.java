/*
 * Two load modes, NORMAL and CHUNK, with no fields or behaviour of their own.
 */
package me.selsarel.upgradeablehoppers.chunk;

public enum LoadMode {
    NORMAL,
    CHUNK;

}
