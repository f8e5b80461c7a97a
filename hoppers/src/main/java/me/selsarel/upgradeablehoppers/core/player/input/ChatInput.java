package me.selsarel.upgradeablehoppers.core.player.input;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import me.selsarel.upgradeablehoppers.api.framework.scheduling.task.Task;
import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.gui.bedrock.form.impl.TextInputForm;
import me.selsarel.upgradeablehoppers.core.message.Message;
import me.selsarel.upgradeablehoppers.core.message.MessageRegistry;
import me.selsarel.upgradeablehoppers.core.language.messages.TextMessage;
import me.selsarel.upgradeablehoppers.core.player.HopperPlayer;

import org.bukkit.conversations.Conversation;
import org.bukkit.conversations.ConversationContext;
import org.bukkit.conversations.ConversationFactory;
import org.bukkit.conversations.Prompt;
import org.bukkit.conversations.StringPrompt;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A chat input which uses SpigotAPI conversations and
 * therefore "cancel" if the player wants to cancel.
 * @param <T> Value class
 */
public abstract class ChatInput<T> extends InputBase<T> {

    /**
     * Shared by every ChatInput. Made for the plugin of the core when initialize ran for no or
     * another plugin.
     */
    private static ConversationFactory conversationFactory;
    @Nullable
    private static Plugin plugin;
    /**
     * Seconds, as taken by ConversationFactory.withTimeout.
     */
    public static final int defaultTimeout = 30;

    public static void initialize(@NotNull Plugin plugin) {
        ChatInput.plugin = plugin;
        ChatInput.conversationFactory = new ConversationFactory(plugin);
    }

    private final Conversation conversation;
    @Nullable
    protected Task task;

    /**
     * Creates a ChatInput with default timeout of {@value defaultTimeout} seconds.
     * @see #ChatInput(HopperPlayer, int) if to specify timeout.
     * @param hopperPlayer player
     */
    public ChatInput(@NotNull HopperPlayer hopperPlayer) {
        this(hopperPlayer, defaultTimeout);
    }

    /**
     * Creates a ChatInput to interact with a player over chat.
     * Call {@link #start()} once you are ready.
     * @param hopperPlayer player
     * @param timeout the timeout after which the input will be automatically marked as finished.
     */
    public ChatInput(@NotNull HopperPlayer hopperPlayer, int timeout) {
        super(hopperPlayer);

        // Bedrock players get a form in start instead, so for them the conversation stays null and
        // must never be fetched.
        if (!this.user.isBedrock()) {
            // a factory of an earlier start of the plugin could no longer schedule its timeout
            if (ChatInput.plugin != PluginCore.getInstance().getPlugin()) {
                initialize(PluginCore.getInstance().getPlugin());
            }

            this.conversation = ChatInput.conversationFactory
                    .withTimeout(timeout)
                    .withLocalEcho(false)
                    .withFirstPrompt(new StringPrompt() {

                        @Override
                        public @NotNull String getPromptText(@NotNull ConversationContext context) {
                            MessageRegistry messageRegistry = hopperPlayer.getMessageRegistry();
                            // Read when the prompt is shown, not at construction, so subclass
                            // fields set after super are already assigned.
                            Message message = messageRegistry.getMessage(ChatInput.this.getMessageKey());

                            if (message instanceof TextMessage) {
                                return message.getText();
                            }

                            // Fallback when the input's own key has no text message;
                            // "chat-input.general" must exist or this throws.
                            return Objects.requireNonNull(messageRegistry.getMessage("chat-input.general"), "expected message").getText();
                        }

                        @Override
                        public @Nullable Prompt acceptInput(@NotNull ConversationContext context, @Nullable String s) {
                            // A null line keeps the same prompt, so the conversation waits for
                            // more input.
                            if (s == null) {
                                return this;
                            }

                            // "cancel" in any letter case ends the conversation unparsed; the
                            // abandoned listener then finishes the input.
                            if (s.equalsIgnoreCase("cancel")) {
                                return null;
                            }

                            // The conversation ends either way; handleInput alone decides success
                            // and clears the cache.
                            handleInput(s, true);
                            return null;
                        }
                    })
                    .addConversationAbandonedListener(event -> {
                        // A cancel or a time-out ends the conversation before the input finished;
                        // it is finished as a closed Bedrock form is, and the cache cleared.
                        if (!finished) {
                            finish(true, 0);
                        }
                    })
                    .buildConversation(hopperPlayer.getPlayer());
        } else {
            this.conversation = null;
        }
    }

    @NotNull
    private Conversation getConversation() {
        return Objects.requireNonNull(this.conversation, "conversation not set");
    }

    @Override
    public void start() {
        if (!this.user.isBedrock()) {
            this.getConversation().begin();
            // Repeats the prompt only for Java players; the Bedrock form shows its own text.
            this.startTimer();
        } else {
            new TextInputForm(this.user, s -> {
                if (s == null) {
                    // A closed form counts as a cancel and clears the cache at once.
                    finish(true, 0);
                } else {
                    handleInput(s, true);
                }
            }).open();
        }
    }

    @Override
    protected void unregister() {
        super.unregister();

        // Null until startTimer runs, which never happens for Bedrock players.
        if (this.task != null) {
            this.task.cancel();
        }

        if (!this.user.isBedrock()) {
            getConversation().abandon();
        }
    }

    /**
     * Parses the input and completes with the parsed value if there is one.
     * This method is called either if the user has entered input in chat or in a form.
     * @param s the input
     */
    protected final CompletableFuture<Boolean> handleInput(@NotNull String s, boolean notify) {
        // On a failed parse the future holds null, not false, so callers must handle both.
        T value = parse(s, notify);

        if (value != null) {
            return complete(value, notify);
        } else {
            finish(true, 2);
            return CompletableFuture.completedFuture(null);
        }
    }

    @NotNull
    protected abstract String getMessageKey();

    /**
     * Shows the prompt message to the player every 2 seconds
     * until the task is cancelled.
     */
    public final void startTimer() {
        String messageKey = this.getMessageKey();
        // Looked up once. A missing key fails inside every timer run, not here.
        Message message = this.user.getMessageRegistry().getMessage(messageKey);
        // Runs off the main thread, first at once and then every 2 seconds, until unregister
        // cancels it.
        this.task = PluginCore.getScheduler().runTaskTimerAsynchronously(() -> {
            Objects.requireNonNull(message, "message is null: " + messageKey).display(this.user.getPlayer(), null, null, 0,
                    60, 5);
        }, 0, 2, TimeUnit.SECONDS);
    }
}
