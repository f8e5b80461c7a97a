/*
 * The two tick kinds: ordinary and per chunk.
 */
package me.selsarel.upgradeablehoppers.cache;

public enum TickType {
  NORMAL,
  CHUNK
}
