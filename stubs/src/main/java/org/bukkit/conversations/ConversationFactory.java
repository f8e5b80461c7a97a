// Stand-in for the Bukkit API (org.bukkit.conversations.ConversationFactory): builds conversations with shared settings.
package org.bukkit.conversations;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class ConversationFactory {
    protected Plugin plugin;
    protected boolean localEchoEnabled = true;
    protected Prompt firstPrompt = Prompt.END_OF_CONVERSATION;
    protected int timeoutSeconds;
    protected List<ConversationAbandonedListener> abandonedListeners = new ArrayList<>();

    public ConversationFactory(Plugin plugin) {
        this.plugin = plugin;
    }

    public ConversationFactory withLocalEcho(boolean localEchoEnabled) {
        this.localEchoEnabled = localEchoEnabled;
        return this;
    }

    public ConversationFactory withFirstPrompt(Prompt firstPrompt) {
        this.firstPrompt = firstPrompt;
        return this;
    }

    public ConversationFactory withTimeout(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
        return this;
    }

    public ConversationFactory addConversationAbandonedListener(ConversationAbandonedListener listener) {
        abandonedListeners.add(listener);
        return this;
    }

    public Conversation buildConversation(Conversable forWhom) {
        Conversation conversation = new Conversation(plugin, forWhom, firstPrompt);
        conversation.setLocalEchoEnabled(localEchoEnabled);
        // Bukkit turns a timeout into an InactivityConversationCanceller, but here the seconds go
        // to Conversation, which schedules the abandon itself.
        conversation.setTimeout(timeoutSeconds);
        for (ConversationAbandonedListener listener : abandonedListeners) {
            conversation.addConversationAbandonedListener(listener);
        }
        return conversation;
    }
}
