/*
 * Routes chat input and command dispatch for players known to Floodgate, and falls back to the
 * plain behaviour for everyone else. A Floodgate player gets a FloodgateChatInput registered on
 * the user and a ChatPromptTask whose answers flow into ChatInput.handleInput. In dispatchCommand
 * such a player runs a command through a DelayedCommand instead of receiving the message.
 */
package me.selsarel.upgradeablehoppers.chatinput.floodgate;

import java.util.function.Function;

import me.selsarel.upgradeablehoppers.core.HoppersPlugin;
import me.selsarel.upgradeablehoppers.core.gui.form.bedrock.prompt.ChatPromptTask;
import me.selsarel.upgradeablehoppers.core.gui.form.bedrock.prompt.DelayedCommand;
import me.selsarel.upgradeablehoppers.core.gui.menu.MenuContext;
import me.selsarel.upgradeablehoppers.core.language.MessageBase;
import me.selsarel.upgradeablehoppers.core.user.HopperUser;
import me.selsarel.upgradeablehoppers.chatinput.ChatInput;
import me.selsarel.upgradeablehoppers.chatinput.plain.PlainChatInputFactory;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.geysermc.floodgate.api.FloodgateApi;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FloodgateChatInputFactory extends PlainChatInputFactory {

    @Override
    public ChatInput createInput(@NotNull HopperUser user, ChatInput.InputType inputType, @Nullable MenuContext owner, long timeout, @Nullable String msg, @NotNull Function<ChatInput, Boolean> finish) {
        // A null from Floodgate means this is not a Floodgate player, so the plain factory handles
        // it, including its own OTHER check.
        if (FloodgateApi.getInstance().getPlayer(user.getUniqueId()) == null) {
            return super.createInput(user, inputType, owner, timeout, msg, finish);
        } else {
            // The plain factory's rule is repeated because this branch never calls super.
            if (inputType == ChatInput.InputType.OTHER && msg == null) {
                throw new IllegalArgumentException("Msg can't be null if InputType equals OTHER");
            }

            FloodgateChatInput input = new FloodgateChatInput(inputType, owner, finish, timeout);
            user.setChatInput(input, msg);
            // Answers from the prompt task go straight into handleInput for this input, which then
            // drives validation and completion.
            new ChatPromptTask(user, (text) -> ChatInput.handleInput(input, user, text)).start();
            return input;
        }
    }

    @Override
    public void dispatchCommand(CommandSender sender, MessageBase message, String[] keys, String[] values) {
        // Only a Player can be looked up in Floodgate; any other sender, such as the console, gets
        // the plain message.
        if (!(sender instanceof Player)) {
            super.dispatchCommand(sender, message, keys, values);
            return;
        }

        Player player = (Player) sender;

        if (FloodgateApi.getInstance().getPlayer(player.getUniqueId()) == null) {
            super.dispatchCommand(sender, message, keys, values);
            return;
        }

        // Floodgate players run values[0] as a command instead of seeing the message.
        // values must therefore be non-empty here.
        new DelayedCommand(HoppersPlugin.getInstance().getMenus().getContext(player), 1, 1, () -> player.performCommand(values[0])).start();
    }
}
