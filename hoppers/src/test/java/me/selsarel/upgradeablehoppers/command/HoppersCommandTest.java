/*
 * Drives the /hoppers command tree on a running server and checks its results. It covers help and
 * debug output, tab completion by permission, buying with a confirmation step, the owner limit,
 * admin give, reloading the menu file, and aborting link mode. Two helpers carry most checks:
 * console returns only the lines one console command produced, and hoppers totals hopper items in
 * an inventory. Each test issues a command, calls settle, then reads messages, inventories or
 * player sessions.
 */
package me.selsarel.upgradeablehoppers.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import me.selsarel.upgradeablehoppers.PlayerServerBase;
import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.api.enums.Action;
import me.selsarel.upgradeablehoppers.config.PluginConfig;
import net.milkbowl.vault.economy.InMemoryEconomy;
import standin.world.PlayerImpl;

class HoppersCommandTest extends PlayerServerBase {

   private List<String> console(String line) throws InterruptedException {
      // Remembers how many console lines existed before the dispatch, so the sublist holds only
      // this command's output even though earlier tests and startup also log to the console.
      int from = server.getConsoleMessages().size();
      server.dispatchConsoleCommand(line);
      settle();
      List<String> all = server.getConsoleMessages();
      return all.subList(from, all.size());
   }

   /**
    * Sums stack amounts, not slots, so two stacks of 3 count as 6; empty slots come back as null
    * and are skipped.
    */
   private static int hoppers(PlayerImpl player) {
      int amount = 0;
      for (ItemStack item : player.getInventory().getContents()) {
         if (item != null && item.getType() == Material.HOPPER) amount += item.getAmount();
      }
      return amount;
   }

   @Test
   void rootListsItsSubCommands() throws Exception {
      String help = String.join("\n", console("hoppers help"));
      // "hoppers admin <" is matched only as a prefix, so the admin line passes whatever its
      // argument list reads.
      for (String usage : new String[]{"hoppers get <hopper_type> <amount> [confirm]", "hoppers abort", "hoppers list <player> [world]", "hoppers admin <", "hoppers debug", "hoppers confirmtp"}) {
         assertTrue(help.contains(usage), usage + " in " + help);
      }
      String admin = String.join("\n", console("hoppers admin help"));
      assertTrue(admin.contains("hoppers admin give <player> <hopper_type> <amount>"), admin);
      // The debug reply has to name the plugin together with its version text.
      assertTrue(String.join("\n", console("hoppers debug")).contains("UpgradeableHoppers 1.0.0"));
   }

   @Test
   void tabCompletesSubCommandsAndArguments() throws Exception {
      PlayerImpl admin = join("Ada");
      admin.setOp(true);
      // The operator sees both sub-commands that start with "a"; Bob below is not op and must not
      // be offered admin.
      assertTrue(server.tabComplete(admin, "hoppers a").containsAll(List.of("abort", "admin")));
      assertEquals(List.of("sqlite", "mysql"), server.tabComplete(admin, "hoppers admin migratedb "));
      assertEquals(List.of("epichoppers"), server.tabComplete(admin, "hoppers admin import e"));
      PlayerImpl player = join("Bob");
      assertFalse(server.tabComplete(player, "hoppers ").contains("admin"));
   }

   @Test
   void getAsksToConfirmThenCharges() throws Exception {
      PlayerImpl player = owner("Bob");
      InMemoryEconomy economy = money();
      player.performCommand("hoppers get chunk 2");
      settle();
      // Without "confirm" nothing is bought: the first message quotes the price, 2 chunk hoppers
      // at $1,000.00 each, and ends with the exact command to confirm.
      assertTrue(player.getMessages().get(0).contains("$2,000.00"), player.getMessages().toString());
      assertTrue(player.getMessages().get(0).endsWith(" §f/hoppers get chunk 2 confirm"), player.getMessages().toString());
      player.getMessages().clear();

      player.performCommand("hoppers get chunk 2 confirm");
      settle();
      // The player starts this test with no money, so the confirmed purchase is refused and no
      // item is given.
      assertTrue(player.getMessages().get(0).contains("You can't afford this"), player.getMessages().toString());
      assertEquals(0, hoppers(player));

      // 2500 deposited minus the 2000 price leaves the 500 checked below.
      economy.depositPlayer(player, 2500);
      player.performCommand("hoppers get chunk 2 confirm");
      settle();
      assertEquals(2, hoppers(player));
      assertEquals(500, economy.getBalance(player));
      assertTrue(player.getMessages().contains("§aYou got 2 hopper(s) for $2,000.00."), player.getMessages().toString());
   }

   @Test
   void getKeepsToTheHopperLimit() throws Exception {
      PlayerImpl player = loaded(join("Bob"));
      player.performCommand("hoppers get normal 2");
      settle();
      assertEquals(0, hoppers(player));
      // With no uhoppers.hoppers.N permission the limit is 0, so none of the 2 requested hoppers
      // is given.
      assertEquals("§cYou can't own more hoppers. Your limit is 0.", player.getMessages().get(0));

      player.setPermission("uhoppers.hoppers.3", true);
      // The placed hopper counts toward the limit of 3, so asking for 5 gives only 3 - 1 = 2.
      placeHopper(player, 0, 0);
      player.performCommand("hoppers get normal 5");
      settle();
      assertEquals(2, hoppers(player));

      // With over-max on, the limit no longer trims the request: the full 5 are added to the 2
      // already held, giving 7.
      PluginConfig.getInstance().setValue("hopper.item.over-max", true);
      try {
         player.performCommand("hoppers get normal 5");
         settle();
      } finally {
         PluginConfig.getInstance().setValue("hopper.item.over-max", false);
      }
      assertEquals(7, hoppers(player));
   }

   @Test
   void adminGivesHoppersOwnedByTheTarget() throws Exception {
      PlayerImpl player = join("Bob");
      List<String> reply = console("hoppers admin give Bob normal 3");
      assertEquals(3, hoppers(player));
      // The first slot holds the given stack, and its lore must name the target player as owner,
      // not the sender.
      assertTrue(player.getInventory().getItem(0).getItemMeta().getLore().toString().contains("Owner: §fBob"));
      assertTrue(player.getMessages().contains("§aYou received 3 hopper(s)."), player.getMessages().toString());
      assertTrue(reply.toString().contains("3 hopper(s) given"), reply.toString());

      PlayerImpl other = join("Eve");
      // Eve lacks uhoppers.admin.command, so even giving to herself is refused and her inventory
      // stays empty.
      other.performCommand("hoppers admin give Eve normal 3");
      settle();
      assertEquals(0, hoppers(other));
      assertTrue(other.getMessages().contains("§cYou don't have permission: uhoppers.admin.command"), other.getMessages().toString());
   }

   @Test
   void reloadReadsTheMenuFileAgain() throws Exception {
      PlayerImpl player = owner("Bob");
      Block block = placeHopper(player, 0, 0);
      player.rightClick(block, BlockFace.UP);
      settle();
      // The menu is opened once before gui.yml is edited, so the reopen below proves the old
      // layout stays in use until reload.
      player.closeInventory();
      File gui = new File(UpgradeableHoppers.getInstance().getDataFolder(), "gui.yml");
      Files.writeString(gui.toPath(), Files.readString(gui.toPath()).replace("title: \"&8{name}\"", "title: \"&8Box {name}\""));

      player.rightClick(block, BlockFace.UP);
      settle();
      // Editing the file alone is not enough: the title still has no "Box".
      assertFalse(title(player).contains("Box"));
      player.closeInventory();
      assertTrue(console("hoppers admin reload").contains("§aReloaded."));
      player.rightClick(block, BlockFace.UP);
      settle();
      // After the reload the new title is used, with "&8" shown as the colour code "§8".
      assertTrue(title(player).startsWith("§8Box "), title(player));
   }

   @Test
   void abortClearsLinkModeAndReopensTheMenu() throws Exception {
      PlayerImpl player = owner("Bob");
      Block block = placeHopper(player, 0, 0);
      player.rightClick(block, BlockFace.UP);
      settle();
      String menu = title(player);
      // Slot 10 of the hopper menu arms link mode; the menu is closed so abort has to reopen it.
      player.clickSlot(10, ClickType.LEFT);
      player.closeInventory();
      var session = UpgradeableHoppers.getInstance().getDatabase().getPlayer(player.getUniqueId());
      assertEquals(Action.LINK, session.getPendingAction());
      player.getMessages().clear();

      player.performCommand("hoppers abort");
      settle();
      assertEquals(Action.NONE, session.getPendingAction());
      assertNull(session.getCurrentHopper());
      // Abort reopens the same hopper menu, sends exactly one message and clears both the pending
      // action and the current hopper.
      assertEquals(menu, title(player));
      assertEquals(List.of("§7Action cancelled."), player.getMessages());
   }
}
