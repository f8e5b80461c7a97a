// Stand-in for the Bukkit API (org.bukkit.conversations.StringPrompt): a prompt that waits for any line of text.
package org.bukkit.conversations;

public abstract class StringPrompt implements Prompt {
    @Override
    public boolean blocksForInput(ConversationContext context) {
        return true;
    }
}
