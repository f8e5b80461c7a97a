/*
 * Collects one typed answer from a player's chat and hands it to a validator, pausing an optional
 * menu while it waits. The constructor starts a timeout and pauses the owner, and handleInput
 * turns the raw text into a value and passes it to setValue. setValue either schedules validation
 * or, for a null result, completion after a delay. Every path ends in completeAfter, which cancels
 * the repeating prompt from sendPrompt and then, now or later, resumes the owner and sets done.
 * The shared done flag keeps the timeout and the answer from finishing the input twice.
 */
package me.selsarel.upgradeablehoppers.chatinput;

import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import me.selsarel.upgradeablehoppers.api.framework.scheduling.task.Task;
import me.selsarel.upgradeablehoppers.core.HoppersPlugin;
import me.selsarel.upgradeablehoppers.core.gui.menu.MenuContext;
import me.selsarel.upgradeablehoppers.core.language.MessageBase;
import me.selsarel.upgradeablehoppers.core.language.MessageManager;
import me.selsarel.upgradeablehoppers.core.scheduling.time.unit.TimeUnits;
import me.selsarel.upgradeablehoppers.core.user.HopperUser;
import me.selsarel.upgradeablehoppers.core.util.TextKit;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChatInput {

    protected final MenuContext owner;
    protected final InputType inputType;
    protected Object value;
    /**
     * Returns true to accept the value; false, or a thrown exception, makes completion wait with a
     * delay of 50 instead of finishing at once.
     */
    protected Function<ChatInput, Boolean> validator;
    protected @Nullable Task promptTask;
    /**
     * Set only inside the completion task; once true, later completeAfter calls and pending
     * completion tasks do nothing.
     */
    protected boolean done = false;

    public ChatInput(InputType inputType, @Nullable MenuContext owner, Function<ChatInput, Boolean> validator, long timeout) {
        this.owner = owner;
        this.validator = validator;
        this.inputType = inputType;

        // Timeout: after the given delay the input completes with no value, unless an answer
        // already finished it, in which case done makes this a no-op.
        HoppersPlugin.getInstance().getScheduler().runTaskLaterAsynchronously(() -> {
            completeAfter(0);
        }, TimeUnits.toDelay(timeout), TimeUnit.SECONDS);

        if (owner != null) {
            // Resumed only by the completion task in completeAfter, so every path that ends the
            // input also unpauses the menu.
            owner.pause();
        }
    }

    /**
     * A null text means no answer was given, so the input completes at once without calling
     * setValue or the validator.
     */
    public static void handleInput(@NotNull ChatInput input, @NotNull HopperUser user, @Nullable String text) {
        Object result = null;

        if (text != null) {
            // Each break input skips the error message below it; a failed UUID or PLAYER_DATA
            // lookup leaves result null.
            input:
            {
                // Colour codes are removed before any lookup, so they never reach the player
                // manager or the stored string.
                text = ChatColor.stripColor(text);

                if (input.getInputType() == InputType.UUID) {
                    result = HoppersPlugin.getInstance().getPlayerManager().lookup(text, false);

                    if (result != null) {
                        break input;
                    }

                    user.sendMessage("general.input.player", new String[]{"{input}"}, new String[]{text});
                } else if (input.getInputType() == InputType.STRING || input.getInputType() == InputType.OTHER || input.getInputType() == InputType.AREA) {
                    // OTHER and AREA answers are plain text, as STRING ones are
                    result = text;
                    break input;
                } else if (input.getInputType() == InputType.PLAYER_DATA) {
                    // The lookup uses the normalized text, but the error message echoes what the
                    // player typed.
                    result = HoppersPlugin.getInstance().getPlayerManager().lookup(TextKit.normalize(text));

                    if (result != null) {
                        break input;
                    }

                    user.sendMessage("general.input.player", new String[]{"{input}"}, new String[]{text});
                }
            }

            // A null result, from a failed lookup, makes setValue complete after a delay of 35;
            // any other result goes to the validator.
            input.setValue(result);
        } else {
            input.completeAfter(0);
        }
    }

    public void completeAfter(long delay) {
        if (done) return; // already finished

        // The prompt stops at once even when resuming the owner is delayed.
        cancelPrompt();

        Runnable task = () -> {
            // Checked again inside the task because a delayed run can come after another path,
            // such as the timeout, has already finished the input.
            if (done) return; // already finished
            if (owner != null) {
                owner.resume();
            }

            this.done = true;
        };

        // With delay 0 everything finishes in this call; a positive delay leaves done false until
        // the scheduled task runs, so another call in between can still finish first.
        if (delay > 0) {
            HoppersPlugin.getScheduler().runTaskLater(task::run, TimeUnits.toDelay(delay), TimeUnit.SECONDS);
        } else {
            task.run();
        }
    }

    public void cancelPrompt() {
        if (this.promptTask != null) {
            promptTask.cancel();
        }
    }

    public InputType getInputType() {
        return this.inputType;
    }

    public @NotNull Object getValue() {
        return this.value;
    }

    public void setValue(Object value) {
        this.value = value;

        if (value == null) {
            completeAfter(35);
        } else {
            scheduleValidation();
        }
    }

    public @NotNull String getFormattedString(boolean keepSpaces) {
        // keepSpaces only trims the ends; otherwise every space is removed, so "my hopper "
        // becomes "myhopper".
        return keepSpaces ? value.toString().trim() : value.toString().replace(" ", "");
    }

    public @NotNull String getString() {
        return getFormattedString(false);
    }

    public @NotNull UUID getUuid() {
        // UUID.fromString throws IllegalArgumentException when the value's text is not in UUID
        // form.
        return UUID.fromString(value.toString());
    }

    public void sendPrompt(Player player, String msgKey) {
        // A non-null msgKey overrides the type's key; with null and STRING the key is
        // "chat-input.name".
        final String key = "chat-input." + (msgKey == null ? getInputType().key : msgKey);

        final MessageBase message = MessageManager.forPlayer(player).getMessage(key);

        // The prompt is resent every 2 seconds until cancelPrompt. A missing message key throws
        // inside the task on every repeat, naming the key.
        this.promptTask = HoppersPlugin.getScheduler().runTaskTimerAsynchronously(
                () -> {
                    Objects.requireNonNull(message, "message is null: " + key).send(player, null, null, 0, 60, 5);
                },
                0,
                2,
                TimeUnit.SECONDS
        );
    }

    private void scheduleValidation() {
        HoppersPlugin.getScheduler().runTask(() -> {
            // A rejected answer completes after a delay of 50 and an accepted one at once.
            if (!runValidator()) {
                completeAfter(50);
            } else {
                completeAfter(0);
            }
        });
    }

    private boolean runValidator() {
        try {
            return this.validator.apply(this);
        } catch (Throwable ex) {
            HoppersPlugin.getInstance().logError("Failed to run chat action.", ex);
            return false;
        }
    }

    /**
     * Each constant's key picks the default prompt in sendPrompt; UUID and PLAYER_DATA share one
     * key, as do STRING and AREA.
     */
    public enum InputType {
        UUID("player"),
        STRING("name"),
        PLAYER_DATA("player"),
        OTHER("other"),
        AREA("name");

        public final String key;

        InputType(String key) {
            this.key = key;
        }
    }
}
