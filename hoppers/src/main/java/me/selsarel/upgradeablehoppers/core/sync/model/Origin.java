/*
 * A plain two-value enum with no fields or behaviour of its own.
 */
package me.selsarel.upgradeablehoppers.core.sync.model;

/**
 * Where a sync message is handled: on the server that sent it, or on a server that received it.
 */
public enum Origin {
  SENDER, RECEIVER
}
