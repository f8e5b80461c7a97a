/*
 * RedisSyncService passes true after subscribing and false when the subscription ends or fails to
 * start.
 */
package me.selsarel.upgradeablehoppers.shared.data.sync.listener;

/**
 * Told when the connection of a message bus opens or closes.
 */
public interface SyncListener {

  void onConnectionChange(boolean connected);
}
