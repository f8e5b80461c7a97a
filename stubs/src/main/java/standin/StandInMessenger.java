// Stand-in server (not a Bukkit type): the plug-in Messenger - the channels registered per plug-in (players record what is sent).
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.PluginMessageListener;

final class StandInMessenger implements Messenger {
    private final List<Registration> outgoing = new CopyOnWriteArrayList<>();
    private final List<Registration> incoming = new CopyOnWriteArrayList<>();

    private record Registration(Plugin plugin, String channel, PluginMessageListener listener) {
    }

    @Override
    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        if (!isOutgoingChannelRegistered(plugin, channel)) {
            outgoing.add(new Registration(plugin, channel, null));
        }
    }

    @Override
    public void unregisterOutgoingPluginChannel(Plugin plugin) {
        outgoing.removeIf(r -> r.plugin.equals(plugin));
    }

    @Override
    public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener cannot be null");
        }
        // Neither the channel name nor a repeated registration is checked here, while Bukkit's
        // StandardMessenger rejects both.
        incoming.add(new Registration(plugin, channel, listener));
    }

    @Override
    public void unregisterIncomingPluginChannel(Plugin plugin) {
        incoming.removeIf(r -> r.plugin.equals(plugin));
    }

    @Override
    public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        return outgoing.stream().anyMatch(r -> r.plugin.equals(plugin) && r.channel.equals(channel));
    }

    @Override
    public boolean isIncomingChannelRegistered(Plugin plugin, String channel) {
        return incoming.stream().anyMatch(r -> r.plugin.equals(plugin) && r.channel.equals(channel));
    }
}
