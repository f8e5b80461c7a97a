/*
 * Delivers a command message as an action form to Bedrock players known to Floodgate, and falls
 * back to the plain send of DefaultCommandHandler for non-player senders and Java players.
 */
package me.selsarel.upgradeablehoppers.core.player.input.command.bedrock;

import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.gui.bedrock.form.impl.ActionForm;
import me.selsarel.upgradeablehoppers.core.message.Message;
import me.selsarel.upgradeablehoppers.core.player.input.command.DefaultCommandHandler;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.geysermc.floodgate.api.FloodgateApi;

public class BedrockCommandHandler extends DefaultCommandHandler {

    @Override
    public void execute(CommandSender sender, Message message, String[] labels, String[] args) {
        if (!(sender instanceof Player)) {
            super.execute(sender, message, labels, args);
            return;
        }

        Player player = (Player) sender;
        // Floodgate returns null for a player not connected through it, so such players get the
        // ordinary message.
        if (FloodgateApi.getInstance().getPlayer(player.getUniqueId()) == null) {
            super.execute(sender, message, labels, args);
            return;
        }

        // The form's action makes the player run args[0] as a command, so args must hold at least
        // one element when the action fires.
        new ActionForm(PluginCore.getInstance().getHopperManager().getHopperPlayer(player), 1, 1, () -> player.performCommand(args[0])).open();
    }
}
