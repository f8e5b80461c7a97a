/*
 * Sells hopper items of a chosen type to the player who runs the "get" subcommand. execute parses
 * the type and amount through the arguments registered in the constructor, checks permission and
 * the owned-hopper limit, then works out the count and price. It asks for confirmation when
 * configured, charges through the economy integration and hands the items over with
 * ItemTransferUtil. createHopperItem builds each item through the plugin's version layer, tagging
 * it with the buyer's UUID.
 */
package me.selsarel.upgradeablehoppers.command;

import java.util.UUID;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.api.framework.exceptions.command.InvalidInputException;
import me.selsarel.upgradeablehoppers.command.argument.HopperArgumentTypes;
import me.selsarel.upgradeablehoppers.config.PluginConfig;
import me.selsarel.upgradeablehoppers.config.hopper.HopperType;
import me.selsarel.upgradeablehoppers.core.command.sub.argument.Argument;
import me.selsarel.upgradeablehoppers.core.command.sub.argument.ArgumentTypes;
import me.selsarel.upgradeablehoppers.core.economy.EconomyFormat;
import me.selsarel.upgradeablehoppers.core.util.ItemTransferUtil;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GetCommand extends HoppersCommand {

    public GetCommand() {
        super("get", false);
        // Argument order matters: execute reads index 0 as the hopper type and index 1 as the
        // amount, and CONFIRM supplies the trailing confirm word.
        addArguments(
            new Argument(HopperArgumentTypes.HOPPER_TYPE).setOptional(false),
            new Argument(ArgumentTypes.INTEGER, "amount").setOptional(false),
            Argument.CONFIRM
        );
    }

    public static ItemStack createHopperItem(HopperType type, @Nullable UUID uuid) {
        return UpgradeableHoppers.version.createItem(type, uuid, type.name);
    }

    @Override
    public boolean execute(@NotNull CommandSender sender, String[] args) {
        Player player = (Player) sender;
        @Nullable HopperType type;

        try {
            type = (HopperType) parseArgument(sender, args, 0);
        } catch (InvalidInputException ex) {
            return false;
        }

        @Nullable Integer amount = null;

        // A null type means none was given, so the command falls back to the "normal" type and
        // leaves amount null, which gives exactly one item at the single-item cost.
        if (type == null) {
            type = UpgradeableHoppers.getInstance().getHoppersConfig().getHopperTypeOrDefault("normal");
        } else {
            try {
                amount = (Integer) parseArgument(sender, args, 1);
            } catch (InvalidInputException ex) {
                return false;
            }
        }

        var hplayer = hopperManager.getPlayer(player.getUniqueId());

        if (!type.hasPermission(player)) {
            hplayer.sendMessage("get.permission", new String[]{"{permission}", "{type}"}, new String[]{type.getPermission(), type.name});
            return false;
        }

        PluginConfig settings = PluginConfig.getInstance();

        // With hopper.item.over-max off, a player already at the limit is refused before any price
        // is worked out.
        if (!settings.getBoolean("hopper.item.over-max") && hplayer.isFull()) {
            hplayer.sendMessage("get.max", new String[]{"{amount}", "{max}"}, new String[]{String.valueOf(1), String.valueOf(hplayer.getMaxAmount())});
            return false;
        }

        double cost = type.cost;

        int add;

        // Example with over-max on: an amount of 0 or -4 becomes 1, while 50 stays 50 and costs 50
        // times the type cost.
        if (amount == null) {
            add = 1;
        } else {
            // Clamped to at least 1 and, unless hopper.item.over-max is set, to the room left.
            // Example: max 10, owns 7, asks for 5, so add is 3 and the cost is 3 × the type cost.
            add = settings.getBoolean("hopper.item.over-max") ? Math.max(1, amount) : Math.min(Math.max(1, amount), hplayer.getMaxAmount() - hplayer.getAmount());
            cost *= add;
        }

        UUID uuid = player.getUniqueId();

        // A zero cost skips both the confirmation and the economy calls, so free types are handed
        // out at once.
        if (cost != 0) {

            if (settings.getBoolean("command.get-confirm")) {
                // If confirm returns false, the command stops here, before anything is checked or
                // taken from the balance.
                if (!confirm(sender, args, new String[]{ "{fullcmd}", "{costs}" }, new String[]{ getCommandName(sender) + " " + type.name + " " + add + " confirm", EconomyFormat.format(cost) })) {
                    return false;
                }
            }

            // Balance is checked before take, so a player who cannot pay is told the price and
            // nothing is withdrawn.
            if (!UpgradeableHoppers.getInstance().getEconomyIntegration().has(player, cost)) {
                hplayer.sendMessage("general.cant-afford", new String[] { "{cost}" }, new String[] { EconomyFormat.format(cost) });
                return false;
            }

            UpgradeableHoppers.getInstance().getEconomyIntegration().take(player, cost);
        }

        // A true result from giveStack leads to the get.dropped message instead of get.success;
        // both messages report the total cost and the count.
        if (!ItemTransferUtil.giveStack(player.getInventory(), createHopperItem(type, uuid), add)) {
            hplayer.sendMessage("get.success", new String[]{"{cost}", "{amount}"}, new String[]{EconomyFormat.format(cost), String.valueOf(add)});
        } else {
            hplayer.sendMessage("get.dropped", new String[]{"{cost}", "{amount}"}, new String[]{EconomyFormat.format(cost), String.valueOf(add)});
        }

        return true;
    }
}
