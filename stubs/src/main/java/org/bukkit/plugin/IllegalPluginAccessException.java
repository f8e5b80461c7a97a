// Stand-in for the Bukkit API (org.bukkit.plugin.IllegalPluginAccessException): thrown when a plug-in that is not enabled uses the server.
package org.bukkit.plugin;

public class IllegalPluginAccessException extends RuntimeException {
    public IllegalPluginAccessException(String message) {
        super(message);
    }
}
