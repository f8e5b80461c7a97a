// Stand-in server (not a Bukkit type): the conversations of one Conversable (a player) - the first is active, later ones wait.
package standin;

import java.util.LinkedList;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.conversations.Conversation;

public final class ConversationTracker {
    private final LinkedList<Conversation> queue = new LinkedList<>();

    // True when the conversation is the active one now (Conversation.begin then shows its first prompt).
    public synchronized boolean beginConversation(Conversation conversation) {
        if (!queue.contains(conversation)) {
            queue.addLast(conversation);
        }
        return queue.getFirst() == conversation;
    }

    public void abandonConversation(Conversation conversation) {
        boolean wasActive;
        synchronized (this) {
            wasActive = !queue.isEmpty() && queue.getFirst() == conversation;
            queue.remove(conversation);
        }
        conversation.abandon();
        Conversation next;
        synchronized (this) {
            next = wasActive ? queue.peekFirst() : null;
        }
        if (next != null) {
            next.outputNextPrompt();
        }
    }

    public void acceptConversationInput(String input) {
        Conversation conversation;
        synchronized (this) {
            conversation = queue.peekFirst();
        }
        if (conversation != null) {
            try {
                conversation.acceptInput(input);
            } catch (Throwable ex) {
                Bukkit.getLogger().log(Level.WARNING, "Error while accepting conversation input", ex);
            }
        }
    }

    public synchronized boolean isConversing() {
        return !queue.isEmpty();
    }
}
