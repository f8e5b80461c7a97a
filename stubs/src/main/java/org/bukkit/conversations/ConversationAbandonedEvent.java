// Stand-in for the Bukkit API (org.bukkit.conversations.ConversationAbandonedEvent): a conversation ended, at its end or cut short.
package org.bukkit.conversations;

import java.util.EventObject;

public class ConversationAbandonedEvent extends EventObject {
    private final boolean gracefulExit;

    public ConversationAbandonedEvent(Conversation conversation) {
        this(conversation, true);
    }

    // gracefulExit is false when the conversation was cut short (abandon() or time-out).
    public ConversationAbandonedEvent(Conversation conversation, boolean gracefulExit) {
        super(conversation);
        this.gracefulExit = gracefulExit;
    }

    /**
     * Bukkit derives this from the canceller, true when there is none, but this stub stores a
     * plain flag.
     */
    public boolean gracefulExit() {
        return gracefulExit;
    }
}
