/*
 * Default chat input factory: builds a ChatInput, registers it on the user together with the
 * prompt message, and sends messages as they are.
 */
package me.selsarel.upgradeablehoppers.chatinput.plain;

import java.util.function.Function;

import me.selsarel.upgradeablehoppers.core.gui.menu.MenuContext;
import me.selsarel.upgradeablehoppers.core.language.MessageBase;
import me.selsarel.upgradeablehoppers.core.user.HopperUser;
import me.selsarel.upgradeablehoppers.chatinput.ChatInput;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PlainChatInputFactory extends ChatInputFactory {

    @Override
    public ChatInput createInput(@NotNull HopperUser user, ChatInput.InputType inputType, @Nullable MenuContext owner, long timeout, @Nullable String msg, @NotNull Function<ChatInput, Boolean> finish) {
        // OTHER must come with a message; every other type may pass null.
        if (inputType == ChatInput.InputType.OTHER && msg == null) {
            throw new IllegalArgumentException("Msg can't be null if InputType equals OTHER");
        }

        // The constructor already starts the timeout and pauses the owner menu, so both begin
        // before the user holds the input.
        ChatInput input = new ChatInput(inputType, owner, finish, timeout);
        user.setChatInput(input, msg);
        return input;
    }

    @Override
    public void dispatchCommand(CommandSender sender, MessageBase message, String[] keys, String[] values) {
        // keys and values are passed unchanged to the message's send.
        message.send(sender, keys, values);
    }

}
