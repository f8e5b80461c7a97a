/*
 * Adds the administrator subcommands under "admin", guarded by the "uhoppers.admin.command"
 * permission. The subcommands are: importing hoppers from another plugin, moving stored hopper
 * data from one database backend to another, giving hopper items to a player, help, reload and
 * usage. Each subcommand reads its positional values with parseArgument, in the order given to
 * addArguments. It returns false as soon as a value fails to parse, and true only when the action
 * went through.
 */
package me.selsarel.upgradeablehoppers.command;

import java.util.List;
import java.util.UUID;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.api.framework.exceptions.command.InvalidInputException;
import me.selsarel.upgradeablehoppers.command.argument.HopperArgumentTypes;
import me.selsarel.upgradeablehoppers.core.command.builtin.HelpSubCommand;
import me.selsarel.upgradeablehoppers.core.command.builtin.ReloadCommand;
import me.selsarel.upgradeablehoppers.core.command.builtin.UsageCommand;
import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.command.sub.argument.Argument;
import me.selsarel.upgradeablehoppers.core.command.sub.argument.ArgumentTypes;
import me.selsarel.upgradeablehoppers.core.command.sub.SubCommand;
import me.selsarel.upgradeablehoppers.core.message.MessageRegistry;
import me.selsarel.upgradeablehoppers.core.util.ItemTransferUtil;
import me.selsarel.upgradeablehoppers.hopper2.HopperManager;
import me.selsarel.upgradeablehoppers.config.hopper.HopperType;
import me.selsarel.upgradeablehoppers.config.PluginConfig;
import me.selsarel.upgradeablehoppers.framework.database.sql.dialect.Dialect;
import me.selsarel.upgradeablehoppers.storage.MysqlStorage;
import me.selsarel.upgradeablehoppers.storage.SqliteStorage;
import me.selsarel.upgradeablehoppers.core.importer.Importer;
import me.selsarel.upgradeablehoppers.importer.EpicHoppersImporter;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AdminCommand extends SubCommand {

    public AdminCommand() {
        super("admin", "uhoppers.admin.command", true);
    }

    @Override
    public boolean execute(@NotNull CommandSender sender, String[] args) {
        // The bare admin command performs no action and reports failure; all real work lives in
        // the subcommands registered by loadSubCommands.
        return false;
    }

    @Override
    protected void loadSubCommands() {
        addSubCommands(new SubCommand("import", true) {
            @Override
            public boolean execute(@NotNull CommandSender sender, @NotNull String[] args) {
                String pluginName;

                try {
                    // Index 0 is declared as a STRING argument named "plugin" below, so the cast
                    // matches what parseArgument yields.
                    pluginName = (String) parseArgument(sender, args, 0);
                } catch (InvalidInputException ex) {
                    return false;
                }

                // The lookup uses the name exactly as typed, before it is lowercased; getPlugin
                // returns null when no plugin of that name is loaded.
                Plugin plugin = Bukkit.getPluginManager().getPlugin(pluginName);

                if (plugin == null) {
                    MessageRegistry.get().send(sender, ChatColor.RED + "Plugin " + pluginName + " is not enabled. The plugin needs to be enabled in order to process the import.");
                    return false;
                }

                // Lowercasing lets any casing, such as "EpicHoppers", match the single supported
                // importer name.
                pluginName = pluginName.toLowerCase();

                if ("epichoppers".equals(pluginName)) {
                    Importer importer = new EpicHoppersImporter(plugin, sender);
                    MessageRegistry.get().send(sender, "Starting import. See the console log for more information.");
                    // The message is sent first so the sender sees it before run() starts on this
                    // same thread.
                    importer.run();

                    return true;
                }

                MessageRegistry.get().send(sender, ChatColor.RED + "Plugin " + pluginName + " isn't supported yet for import.");
                return false;
            }
        }.addArguments(new Argument(ArgumentTypes.STRING, "plugin") {
            @Override
            @Nullable
            protected List<String> complete(@NotNull SubCommand command, @Nullable Player player, String arg) {
                // Tab completion offers only "epichoppers", filtered against what the sender has
                // typed so far.
                return SubCommand.filterMatches(arg, "epichoppers");
            }
        }), new SubCommand("migratedb", true) {
            @Override
            public boolean execute(@NotNull CommandSender sender, @NotNull String[] args) {
                String name;
                try {
                    name = (String) parseArgument(sender, args, 0);
                } catch (InvalidInputException ex) {
                    return false;
                }

                // The currently active manager is the source of the copy, and its dialect decides
                // which targets are refused.
                HopperManager old = UpgradeableHoppers.getInstance().getDatabase();
                HopperManager newManager;

                if (name.equalsIgnoreCase("mysql")) {
                    // Migrating to the backend already in use is rejected, so source and target
                    // are never the same dialect.
                    if (old.getDialect() == Dialect.MYSQL) {
                        MessageRegistry.get().send(sender, ChatColor.RED + "You're already using MySQL. First, please disable it in the configuration and restart your server.");
                        return false;
                    }

                    newManager = new MysqlStorage();
                } else if (name.equalsIgnoreCase("sqlite")) {
                    if (old.getDialect() == Dialect.SQLITE) {
                        MessageRegistry.get().send(sender, ChatColor.RED + "You're already using SQLite.");
                        return false;
                    }

                    newManager = new SqliteStorage();
                } else {
                    MessageRegistry.get().send(sender, ChatColor.RED + "Please specify a valid database type: mysql, sqlite");
                    return false;
                }

                MessageRegistry.get().send(sender, "Connecting to new database...");
                // The configuration is reloaded before setupDB, so the new storage is set up from
                // freshly read settings.
                PluginConfig.getInstance().reload();

                try {
                    UpgradeableHoppers.getInstance().setupDB(newManager);
                } catch (Throwable ex) {
                    PluginCore.logError("Failed to convert db.", ex);
                    MessageRegistry.get().send(sender, ChatColor.RED + "Failed to connect to the database. Please make sure your credentials and database settings are correct: " + ex.getMessage());
                    return false;
                }

                MessageRegistry.get().send(sender, ChatColor.GRAY + "Loading data...");
                // Data is loaded into the old manager before copyFrom, so the copy takes
                // everything the old manager has loaded rather than only what was already in
                // memory.
                old.loadData();

                newManager.copyFrom(old);

                MessageRegistry.get().send(sender, ChatColor.GRAY + "Saving data in new database.");
                newManager.save(true);

                PluginCore.logInfo("DB conversion complete.");

                // The final notice is sent from an asynchronous task. It tells the sender to
                // switch the configured backend, because the old manager is still the active one.
                Bukkit.getScheduler().runTaskAsynchronously(UpgradeableHoppers.getInstance(), () -> MessageRegistry.get().send(sender, ChatColor.GREEN + "Conversion completed, please enable the new database type (" + newManager.getDialect().toString() + ") in the configuration file and restart your server."));
                return true;
            }
        }.addArguments(new Argument(ArgumentTypes.STRING, "database") {
            @Override
            @Nullable
            protected List<String> complete(@NotNull SubCommand command, @Nullable Player player, String arg) {
                // Completion suggests the two accepted backend names, matched against the typed
                // prefix.
                return SubCommand.filterMatches(arg, "sqlite", "mysql");
            }
        }), new HelpSubCommand(), new ReloadCommand() {
            // The reload hook is empty, so the built-in reload command runs with no extra step
            // from this plugin.
            @Override
            protected void reload() {
            }
        }, new SubCommand("give", true) {
            @Override
            public boolean execute(@NotNull CommandSender sender, @NotNull String[] args) {
                Player target;
                try {
                    // The three values are read in the order declared below: index 0 player, index
                    // 1 hopper type, index 2 integer amount. A failure at any index stops the
                    // command before anything is given.
                    target = (Player) parseArgument(sender, args, 0);
                } catch (InvalidInputException ex) {
                    return false;
                }
                HopperType type;
                try {
                    type = (HopperType) parseArgument(sender, args, 1);
                } catch (InvalidInputException ex) {
                    return false;
                }

                Integer amount;
                try {
                    amount = (Integer) parseArgument(sender, args, 2);
                } catch (InvalidInputException ex) {
                    return false;
                }

                // The recipient's UUID, not the sender's, is passed to createItem, so the item is
                // created for the target player.
                UUID placer = target.getUniqueId();

                // a true result means the items did not all fit into the inventory
                boolean dropped = ItemTransferUtil.addToInventory(target.getInventory(), UpgradeableHoppers.version.createItem(type, placer, type.name), amount);
                // The target always gets exactly one message. For example, with an amount of 64,
                // {items} becomes "64" in either "give.success-target" or "give.dropped".
                if (!dropped) {
                    UpgradeableHoppers.getInstance().getDatabase().getMessages(target).send("give.success-target", new String[]{"{items}"}, String.valueOf(amount));
                } else {
                    UpgradeableHoppers.getInstance().getDatabase().getMessages(target).send("give.dropped", new String[]{"{items}"}, String.valueOf(amount));
                }

                // The sender gets a separate message only when giving to someone else, so a player
                // giving to themselves is not told twice. That message uses "give.success" instead
                // of the target's wording.
                if (!target.equals(sender)) {
                    UpgradeableHoppers.getInstance().getDatabase().getMessages(sender).send(dropped ? "give.dropped" : "give.success", new String[]{"{items}"}, String.valueOf(amount));
                }

                return true;
            }
        }.addArguments(new Argument(ArgumentTypes.PLAYER), new Argument(HopperArgumentTypes.HOPPER_TYPE), new Argument(ArgumentTypes.INTEGER, "amount")), new UsageCommand());
    }
}
