// Stand-in for the Bukkit API (org.bukkit.conversations.Conversation): a run of prompts answered in chat; a time-out counts in server ticks.
package org.bukkit.conversations;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public class Conversation {
    private final Prompt firstPrompt;
    private final List<ConversationAbandonedListener> abandonedListeners = new ArrayList<>();
    private boolean abandoned;
    protected Prompt currentPrompt;
    protected ConversationContext context;
    protected boolean localEchoEnabled = true;
    private int timeoutSeconds;
    private BukkitTask timeoutTask;

    public Conversation(Plugin plugin, Conversable forWhom, Prompt firstPrompt) {
        this.firstPrompt = firstPrompt;
        this.context = new ConversationContext(plugin, forWhom);
    }

    public void setLocalEchoEnabled(boolean localEchoEnabled) {
        this.localEchoEnabled = localEchoEnabled;
    }

    void setTimeout(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public void begin() {
        if (currentPrompt == null) {
            abandoned = false;
            currentPrompt = firstPrompt;
            restartTimeout();
            // True when the conversation is the active one now; a queued one is shown when it becomes active.
            if (context.getForWhom().beginConversation(this)) {
                outputNextPrompt();
            }
        }
    }

    public ConversationState getState() {
        if (currentPrompt != null) {
            return ConversationState.STARTED;
        }
        return abandoned ? ConversationState.ABANDONED : ConversationState.UNSTARTED;
    }

    public void acceptInput(String input) {
        if (currentPrompt != null) {
            // Bukkit echoes with the conversation prefix and first lets each canceller, such as an
            // escape sequence, end the conversation; this stub uses no prefix and no cancellers.
            if (localEchoEnabled) {
                context.getForWhom().sendRawMessage(input);
            }
            restartTimeout();
            currentPrompt = currentPrompt.acceptInput(context, input);
            outputNextPrompt();
        }
    }

    public synchronized void addConversationAbandonedListener(ConversationAbandonedListener listener) {
        abandonedListeners.add(listener);
    }

    public void abandon() {
        abandon(new ConversationAbandonedEvent(this, false));
    }

    public synchronized void abandon(ConversationAbandonedEvent details) {
        if (!abandoned) {
            abandoned = true;
            currentPrompt = null;
            if (timeoutTask != null) {
                timeoutTask.cancel();
                timeoutTask = null;
            }
            context.getForWhom().abandonConversation(this);
            for (ConversationAbandonedListener listener : new ArrayList<>(abandonedListeners)) {
                listener.conversationAbandoned(details);
            }
        }
    }

    public void outputNextPrompt() {
        if (currentPrompt == null) {
            abandon(new ConversationAbandonedEvent(this));
        } else {
            // Bukkit puts the conversation prefix before the prompt text, but no prefix is added
            // here.
            context.getForWhom().sendRawMessage(currentPrompt.getPromptText(context));
            if (!currentPrompt.blocksForInput(context)) {
                currentPrompt = currentPrompt.acceptInput(context, null);
                outputNextPrompt();
            }
        }
    }

    // The time-out counts from the start and from each answer.
    private void restartTimeout() {
        if (timeoutSeconds <= 0) {
            return;
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
        }
        timeoutTask = Bukkit.getScheduler().runTaskLater(context.getPlugin(), () -> {
            if (getState() == ConversationState.STARTED) {
                abandon(new ConversationAbandonedEvent(this, false));
            }
        }, timeoutSeconds * 20L);
    }

    public enum ConversationState {
        UNSTARTED,
        STARTED,
        ABANDONED
    }
}
