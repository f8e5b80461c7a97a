/*
 * The info sub-command prints the plugin name and version to anyone. To a player it also prints
 * hopper count over hopper limit from the database record, so console senders get only the version
 * line.
 */
package me.selsarel.upgradeablehoppers.command;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.core.command.sub.SubCommand;
import me.selsarel.upgradeablehoppers.player.PlayerHoppers;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Shows the plugin version and, to a player, how many hoppers they have of how many allowed.
 */
public class InfoCommand extends SubCommand {

    public InfoCommand() {
        super("info", true);
    }

    @Override
    public boolean execute(@NotNull CommandSender sender, String[] args) {
        UpgradeableHoppers plugin = UpgradeableHoppers.getInstance();
        sender.sendMessage(ChatColor.GREEN + plugin.getName() + " " + plugin.getDescription().getVersion());

        // The instanceof check keeps console senders away from the player-only database lookup
        // below.
        if (sender instanceof Player) {
            // A player record is always fetched from the database, by the sender's UUID.
            PlayerHoppers hoppers = plugin.getDatabase().getPlayerOrDefault(((Player) sender).getUniqueId());
            // For example, 3 hoppers of an allowed 10 prints "Hoppers: 3/10".
            sender.sendMessage(ChatColor.GRAY + "Hoppers: " + hoppers.getHopperCount() + "/" + hoppers.getHopperLimit());
        }

        return true;
    }
}
