// Stand-in for the Bukkit API (org.bukkit.plugin.messaging.PluginMessageListener): receives messages on an incoming channel.
package org.bukkit.plugin.messaging;

import org.bukkit.entity.Player;

public interface PluginMessageListener {
    void onPluginMessageReceived(String channel, Player player, byte[] message);
}
