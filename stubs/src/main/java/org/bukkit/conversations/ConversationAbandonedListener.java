// Stand-in for the Bukkit API (org.bukkit.conversations.ConversationAbandonedListener): told when a conversation ends.
package org.bukkit.conversations;

import java.util.EventListener;

public interface ConversationAbandonedListener extends EventListener {
    void conversationAbandoned(ConversationAbandonedEvent abandonedEvent);
}
