// Stand-in for the Bukkit/Paper API (org.bukkit.command.CommandSender): only the members this project calls.
package org.bukkit.command;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Server;
import org.bukkit.permissions.Permissible;

public interface CommandSender extends Permissible {
    void sendMessage(String message);

    default void sendMessage(String... messages) {
        for (String message : messages) {
            sendMessage(message);
        }
    }

    // Paper: components reach the sender as legacy text.
    default void sendMessage(BaseComponent component) {
        sendMessage(component.toLegacyText());
    }

    default void sendMessage(BaseComponent... components) {
        sendMessage(BaseComponent.toLegacyText(components));
    }

    Server getServer();

    String getName();
}
