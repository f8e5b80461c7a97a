/*
 * Collects one line of chat through a Bukkit conversation, taking the prompt text from the loaded
 * Bedrock form file and the timeout from ChatInput. The callback receives the typed line, or null
 * when the player types cancel in any letter case or the conversation times out or is abandoned.
 * The answered flag lets only the first of the prompt and the abandon listener call the callback.
 */
package me.selsarel.upgradeablehoppers.core.gui.bedrock.form.impl;

import java.util.function.Consumer;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.core.gui.config.bedrock.BedrockFormConfig;
import me.selsarel.upgradeablehoppers.core.player.HopperPlayer;
import me.selsarel.upgradeablehoppers.core.player.input.ChatInput;

import org.bukkit.conversations.ConversationContext;
import org.bukkit.conversations.ConversationFactory;
import org.bukkit.conversations.Prompt;
import org.bukkit.conversations.StringPrompt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks a Bedrock player for one line of text. The answer is null when the player cancels or the
 * input times out.
 */
public class TextInputForm {

    private final HopperPlayer user;
    private final Consumer<@Nullable String> callback;
    private boolean answered;

    public TextInputForm(@NotNull HopperPlayer user, @NotNull Consumer<@Nullable String> callback) {
        this.user = user;
        this.callback = callback;
    }

    public void open() {
        BedrockFormConfig forms = BedrockFormConfig.getLoaded();
        // Without a loaded form file the prompt is empty; otherwise the title and label appear on
        // two lines.
        String text = forms == null ? "" : forms.getText("text-input.title") + "\n" + forms.getText("text-input.label");

        new ConversationFactory(UpgradeableHoppers.getInstance())
                .withTimeout(ChatInput.defaultTimeout)
                .withLocalEcho(false)
                .withFirstPrompt(new StringPrompt() {
                    @Override
                    public @NotNull String getPromptText(@NotNull ConversationContext context) {
                        return text;
                    }

                    @Override
                    public @Nullable Prompt acceptInput(@NotNull ConversationContext context, @Nullable String s) {
                        // Null input repeats the same prompt instead of answering.
                        if (s == null) {
                            return this;
                        }

                        answered = true;
                        callback.accept(s.equalsIgnoreCase("cancel") ? null : s);
                        // Returning null ends the conversation, which also fires the abandoned
                        // listener; answered stops a second callback there.
                        return null;
                    }
                })
                .addConversationAbandonedListener(event -> {
                    if (!answered) {
                        answered = true;
                        callback.accept(null);
                    }
                })
                .buildConversation(user.getPlayer())
                .begin();
    }
}
