// Stand-in for the Bukkit API (org.bukkit.conversations.ConversationContext): who a conversation is with.
package org.bukkit.conversations;

import org.bukkit.plugin.Plugin;

/**
 * Bukkit's context also holds session data given at construction, but this stub keeps none.
 */
public class ConversationContext {
    private final Conversable forWhom;
    private final Plugin plugin;

    public ConversationContext(Plugin plugin, Conversable forWhom) {
        this.plugin = plugin;
        this.forWhom = forWhom;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public Conversable getForWhom() {
        return forWhom;
    }
}
