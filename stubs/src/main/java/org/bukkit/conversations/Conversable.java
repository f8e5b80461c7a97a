// Stand-in for the Bukkit API (org.bukkit.conversations.Conversable): something that can hold a conversation (a player).
package org.bukkit.conversations;

public interface Conversable {
    boolean isConversing();

    void acceptConversationInput(String input);

    boolean beginConversation(Conversation conversation);

    void abandonConversation(Conversation conversation);

    void sendRawMessage(String message);
}
