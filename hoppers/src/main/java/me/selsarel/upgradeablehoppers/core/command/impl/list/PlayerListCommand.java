/*
 * Base for a player-only list command that takes a player name and an optional world. It resolves
 * the name through the core's known players, loads the data of both the sender and the target
 * asynchronously, fetches the target's coordinates and passes everything to the subclass's
 * listHoppers through the plugin scheduler. Subclasses supply how player data is loaded and how
 * the list is shown.
 */
package me.selsarel.upgradeablehoppers.core.command.impl.list;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import me.selsarel.upgradeablehoppers.api.framework.blockutil.impl.BlockPosition;
import me.selsarel.upgradeablehoppers.api.framework.exceptions.command.InvalidInputException;
import me.selsarel.upgradeablehoppers.api.framework.holder.CoordinatesHolder;
import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.command.sub.SubCommand;
import me.selsarel.upgradeablehoppers.core.command.sub.argument.Argument;
import me.selsarel.upgradeablehoppers.core.command.sub.argument.ArgumentTypes;
import me.selsarel.upgradeablehoppers.core.player.HopperPlayer;
import me.selsarel.upgradeablehoppers.core.player.PlayerEntry;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "list &lt;player&gt; [world]": shows the positions of another player, loaded if needed.
 */
public abstract class PlayerListCommand extends SubCommand {

    public PlayerListCommand(String permission) {
        // The false flag makes dispatch turn away non-player senders, which the cast to Player in
        // execute relies on.
        super("list", permission, false);
        addArguments(new Argument(ArgumentTypes.STRING, "player"), new Argument(ArgumentTypes.WORLD).setOptional(true));
    }

    protected abstract CompletableFuture<? extends HopperPlayer> loadPlayerData(UUID uuid);

    protected abstract void listHoppers(HopperPlayer viewer, HopperPlayer player, Map<Integer, ? extends BlockPosition> hoppers, @Nullable World world);

    @Override
    public boolean execute(@NotNull CommandSender sender, String[] args) {
        String name;
        World world;

        try {
            name = (String) parseArgument(sender, args, 0);
            world = (World) parseArgument(sender, args, 1);
        } catch (InvalidInputException ex) {
            // Returning false makes dispatch print the usage; a parse error has already been sent
            // by parseArgument, while a missing name is reported only through that usage line.
            return false;
        }

        // Any player the plugin knows can be listed, online or not.
        PlayerEntry entry = PluginCore.getInstance().getDummyPlayers().getByName(name);
        if (entry == null) {
            sender.sendMessage(ChatColor.RED + "Unknown player: " + name);
            return true;
        }

        UUID uuid = entry.getUniqueId();
        Player player = (Player) sender;

        // Both loads start before either is awaited, and the listing runs only when both futures
        // complete normally; the loaded target must be a CoordinatesHolder. execute returns true
        // at once, so the output arrives later.
        loadPlayerData(player.getUniqueId()).thenAcceptBoth(loadPlayerData(uuid), (viewer, target) ->
                ((CoordinatesHolder) target).retrieveCoordinates().thenAccept(hoppers ->
                        PluginCore.getScheduler().runTask(() -> listHoppers(viewer, target, hoppers, world))));

        return true;
    }
}
