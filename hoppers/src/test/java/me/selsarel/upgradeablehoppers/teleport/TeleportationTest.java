/*
 * Drives the hopper list menu and the teleport flow the way a player would: a command opens the
 * list, and slot clicks open, remove or teleport to a hopper. Helpers place a named hopper for Bob
 * and move him 40 blocks away, so only a teleport can explain an arrival at the hopper. settle and
 * seconds let scheduled and asynchronous work finish before each check. The later tests build
 * Teleportation.TeleportBuilder directly to cover permission checks by type, unloaded worlds, the
 * safety check and repeated countdown messages. The cost test changes a shared config value and
 * sets it back in finally.
 */
package me.selsarel.upgradeablehoppers.teleport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.junit.jupiter.api.Test;

import me.selsarel.upgradeablehoppers.PlayerServerBase;
import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.UpgradeableHoppersTest;
import me.selsarel.upgradeablehoppers.config.PluginConfig;
import me.selsarel.upgradeablehoppers.player.PlayerHoppers;
import net.milkbowl.vault.economy.InMemoryEconomy;
import standin.world.PlayerImpl;
import standin.world.Universe;

class TeleportationTest extends PlayerServerBase {

   /** Bob owns a hopper at 0, 65, 0 and stands far from it with the list of his hoppers open. */
   private PlayerImpl listed(Block[] hopper) throws InterruptedException {
      // Both permissions are granted here; tests that need a refusal revoke one afterwards.
      PlayerImpl player = owner("Bob");
      player.setPermission("uhoppers.admin.command.list", true);
      player.setPermission("uhoppers.teleport", true);
      // The placed block goes back to the caller through the array slot, because the return value
      // is already the player.
      hopper[0] = placeHopper(player, 0, 0);
      hopper(hopper[0]).setName(null, "Depot");
      // Standing at 40.5, 65, 40.5 keeps the player away from the hopper, so a later position of
      // 0.5, 66.0, 0.5 can only come from a teleport.
      player.teleport(new Location(world(), 40.5, 65, 40.5), TeleportCause.PLUGIN);
      player.performCommand("hoppers list Bob");
      settle();
      return player;
   }

   /**
    * Ticks one at a time, 20 per second (3 seconds gives 60 ticks), then settles, so every
    * countdown step within the span runs.
    */
   private void seconds(int seconds) throws InterruptedException {
      for (int i = 0; i < seconds * 20; i++) {
         server.tick();
      }
      settle();
   }

   /**
    * Formats the coordinates as doubles, for example "40.5 65.0 40.5", the form the assertions
    * compare against.
    */
   private static String at(PlayerImpl player) {
      Location location = player.getLocation();
      return location.getX() + " " + location.getY() + " " + location.getZ();
   }

   @Test
   void listShowsTheHoppersAndOpensOne() throws Exception {
      Block[] hopper = new Block[1];
      PlayerImpl player = listed(hopper);
      assertEquals("§8Hoppers", title(player));
      // Slot 0 shows the hopper under the name set in listed.
      assertEquals("§aDepot", player.getOpenInventory().getTopInventory().getItem(0).getItemMeta().getDisplayName());
      assertTrue(lore(player, 0).contains("world 0 65 0"), lore(player, 0));
      // A left click opens that hopper's own menu, titled with its name.
      player.clickSlot(0, ClickType.LEFT);
      settle();
      assertEquals("§8Depot", title(player));
      // Slot 18 of the hopper menu leads back to the list.
      player.clickSlot(18, ClickType.LEFT);
      settle();
      assertEquals("§8Hoppers", title(player));

      player.performCommand("hoppers list Bob");
      settle();
      // DROP on the entry removes the hopper: the manager no longer finds it, and the block turns
      // to air.
      player.clickSlot(0, ClickType.DROP);
      settle();
      assertNull(hopper(hopper[0]));
      assertEquals(Material.AIR, hopper[0].getType());
   }

   @Test
   void listTakesAWorldAndKnownPlayersOnly() throws Exception {
      Block[] hopper = new Block[1];
      PlayerImpl player = listed(hopper);
      Universe.createWorld("other");
      // With a world argument the list is narrowed; Bob has no hopper in other, so slot 0 is
      // empty.
      player.performCommand("hoppers list Bob other");
      settle();
      assertNull(player.getOpenInventory().getTopInventory().getItem(0));
      // The world named world holds the hopper at 0, 65, 0, so its entry shows as a hopper item.
      player.performCommand("hoppers list Bob world");
      settle();
      assertEquals(Material.HOPPER, player.getOpenInventory().getTopInventory().getItem(0).getType());
      // Clearing the messages leaves only the reply to the unknown name.
      player.getMessages().clear();
      player.performCommand("hoppers list Nobody");
      settle();
      assertEquals(List.of("§cUnknown player: Nobody"), player.getMessages());
   }

   @Test
   void anUnloadedHopperOfTheListedPlayerDoesNotOpenAndDropForgetsIt() throws Exception {
      PlayerImpl owner = owner("Bob");
      // Block 100, 100 lies in chunk 6, 6 (100 / 16 = 6), the chunk unloaded next.
      Block block = placeHopper(owner, 100, 100);
      int id = hopper(block).getHopperId();
      PlayerImpl admin = owner("Ada");
      admin.setPermission("uhoppers.admin.command.list", true);
      world().unloadChunk(6, 6);
      settle();
      admin.performCommand("hoppers list Bob");
      // The list for an unloaded hopper does not open at once, so the test ticks until the title
      // appears.
      UpgradeableHoppersTest.awaitTicks(server, () -> "§8Hoppers".equals(title(admin)));
      // A left click keeps the list open and reports that the hopper is not loaded.
      admin.clickSlot(0, ClickType.LEFT);
      settle();
      assertEquals("§8Hoppers", title(admin));
      assertTrue(admin.getMessages().contains("§cThis hopper is not loaded."), admin.getMessages().toString());
      // DROP works while the hopper is unloaded: it clears the id from Bob's record and from
      // storage.
      admin.clickSlot(0, ClickType.DROP);
      settle();
      assertTrue(UpgradeableHoppers.getInstance().getDatabase().getPlayer(owner.getUniqueId()).getHopperIds().isEmpty());
      // get() waits for the lookup's future; null means the stored hopper is gone.
      assertTrue(UpgradeableHoppers.getInstance().getDatabase().getHopperAsync(world(), id).get() == null);
   }

   @Test
   void teleportsAfterTheCountdown() throws Exception {
      PlayerImpl player = listed(new Block[1]);
      // A right click starts a teleport and closes the menu; with nothing else open, the player's
      // own view is CRAFTING.
      player.clickSlot(0, ClickType.RIGHT);
      settle();
      assertEquals(InventoryType.CRAFTING, player.getOpenInventory().getTopInventory().getType());
      assertTrue(player.getMessages().contains("§7Teleporting in 5 seconds. Don't move."), player.getMessages().toString());
      player.performCommand("hoppers list Bob");
      settle();
      // A second request during the running countdown is refused.
      player.clickSlot(0, ClickType.RIGHT);
      settle();
      assertTrue(player.getMessages().contains("§cYou are already teleporting."), player.getMessages().toString());
      // After 3 of the 5 seconds the player has not moved yet.
      seconds(3);
      assertEquals("40.5 65.0 40.5", at(player));
      // By 6 seconds the countdown has ended, and he stands centred one block above the hopper at
      // y 66.
      seconds(3);
      assertEquals("0.5 66.0 0.5", at(player));
   }

   @Test
   void cancelledTeleportsAreRefundedAndRefusalsSaySo() throws Exception {
      PlayerImpl player = listed(new Block[1]);
      InMemoryEconomy economy = money();
      economy.depositPlayer(player, 150);
      // The cost is shared config; the finally block sets it back to 0.0 so later tests teleport
      // for free.
      PluginConfig.getInstance().setValue("hopper.teleportation.cost", 100.0);
      try {
         // 150 minus a cost of 100 leaves 50, charged when the countdown starts.
         player.clickSlot(0, ClickType.RIGHT);
         settle();
         assertEquals(50, economy.getBalance(player));
         // Moving 5 blocks during the countdown cancels it and refunds the charge, bringing the
         // balance back to 150.
         player.teleport(new Location(world(), 45.5, 65, 40.5), TeleportCause.PLUGIN);
         seconds(6);
         assertEquals("45.5 65.0 40.5", at(player));
         assertTrue(player.getMessages().toString().contains("Teleport cancelled"), player.getMessages().toString());
         assertEquals(150, economy.getBalance(player));

         player.performCommand("hoppers list Bob");
         settle();
         player.clickSlot(0, ClickType.RIGHT);
         settle();
         assertEquals(50, economy.getBalance(player));
         // Quitting during the countdown also cancels it and refunds: 50 goes back to 150.
         player.quit();
         seconds(2);
         assertEquals(150, economy.getBalance(player));
         // The player returned by owner gets the same two permissions as in listed.
         player = owner("Bob");
         player.setPermission("uhoppers.admin.command.list", true);
         player.setPermission("uhoppers.teleport", true);

         player.performCommand("hoppers list Bob");
         settle();
         // Withdrawing 100 leaves 50, less than the cost of 100, so the next attempt is refused
         // and nothing is charged.
         economy.withdrawPlayer(player, 100);
         player.getMessages().clear();
         player.clickSlot(0, ClickType.RIGHT);
         settle();
         assertTrue(player.getMessages().get(0).startsWith("§cYou cannot afford 100"), player.getMessages().toString());
         assertEquals(50, economy.getBalance(player));
      } finally {
         PluginConfig.getInstance().setValue("hopper.teleportation.cost", 0.0);
      }
      // With the cost back at 0, removing uhoppers.teleport gives the permission refusal instead.
      player.setPermission("uhoppers.teleport", false);
      player.getMessages().clear();
      player.clickSlot(0, ClickType.RIGHT);
      settle();
      assertEquals(List.of("§cYou need the permission uhoppers.teleport."), player.getMessages());
   }

   @Test
   void unsafeSpotNeedsConfirmation() throws Exception {
      PlayerImpl player = listed(new Block[1]);
      // With the delay bypassed, the confirmed teleport completes without any ticks of countdown.
      player.setPermission("uhoppers.bypass.teleport.delay", true);
      // Stone at y 66 to 69 fills the space above the hopper, so the destination counts as unsafe.
      for (int y = 66; y < 70; y++) {
         world().getBlockAt(0, y, 0).setType(Material.STONE);
      }
      // Confirming before any refused attempt moves nothing; the loop below still gets the unsafe
      // refusal on both tries.
      player.performCommand("hoppers confirmtp");
      settle();
      player.closeInventory();
      for (int attempt = 0; attempt < 2; attempt++) {
         player.performCommand("hoppers list Bob");
         settle();
         player.getMessages().clear();
         player.clickSlot(0, ClickType.RIGHT);
         settle();
         assertEquals(List.of("§cThe destination is not safe. Use /uhoppers confirmtp to teleport anyway."), player.getMessages());
      }
      assertEquals("40.5 65.0 40.5", at(player));
      // After a refusal, confirmtp, here under the uhoppers label, teleports to the refused
      // destination in spite of the stone.
      player.performCommand("uhoppers confirmtp");
      settle();
      assertEquals("0.5 66.0 0.5", at(player));
   }

   @Test
   void builderChecksThePermissionOfItsType() throws Exception {
      PlayerImpl player = owner("Bob");
      player.teleport(new Location(world(), 40.5, 65, 40.5), TeleportCause.PLUGIN);
      // Stone at y 64 puts a floor under the destination 0, 65, 0.
      world().getBlockAt(0, 64, 0).setType(Material.STONE);
      List<Teleportation.TeleportResult> results = new ArrayList<>();
      // setCheckPermission requires uhoppers.teleport followed by the type's name, here Hopper.
      // setWaitForTeleport(false) arrives without a countdown.
      Teleportation.TeleportBuilder builder = new Teleportation.TeleportBuilder(Teleportation.TeleportType.HOPPER,
            UpgradeableHoppers.getInstance().getDatabase().getPlayer(player.getUniqueId()), new StoredLocation(world(), 0, 65, 0))
            .setCheckPermission(true).setWaitForTeleport(false).setCallback(results::add);
      // Without that permission, the build only sends the refusal; results stays empty until the
      // second build.
      builder.build();
      settle();
      assertEquals(List.of("§cYou don't have permission: uhoppers.teleport.Hopper"), player.getMessages());

      player.setPermission("uhoppers.teleport.Hopper", true);
      // The same builder is built again once the permission is granted.
      builder.build();
      settle();
      assertEquals(List.of(Teleportation.TeleportResult.SUCCESS), results);
      // A builder destination is used as given, y 65 centred at 0.5, without the extra block that
      // the list teleport adds.
      assertEquals("0.5 65.0 0.5", at(player));
   }

   @Test
   void anAttemptToAnUnloadedWorldEndsAndAsyncMessagesShowAtOnceAndRepeat() throws Exception {
      PlayerImpl player = owner("Bob");
      PlayerHoppers session = UpgradeableHoppers.getInstance().getDatabase().getPlayer(player.getUniqueId());
      World other = Universe.createWorld("other");
      StoredLocation gone = new StoredLocation(other, 0, 65, 0);
      // The world is unloaded after the location is made, so the attempt targets a world that is
      // no longer loaded.
      Universe.unloadWorld(other, false);
      List<Teleportation.TeleportResult> results = new ArrayList<>();
      new Teleportation.TeleportBuilder(Teleportation.TeleportType.HOPPER, session, gone).setWaitForTeleport(false).setCallback(results::add).build();
      settle();
      // The attempt ends at once: the callback got one result and no teleport is left on the
      // session.
      assertEquals(1, results.size());
      assertNull(session.getTeleportation());

      // Stone at y 64 to 68 makes 20, 65, 20 unsafe, and setSkipSafeCheck(false) enables the check
      // for this build.
      for (int y = 64; y < 69; y++) {
         world().getBlockAt(20, y, 20).setType(Material.STONE);
      }
      player.getMessages().clear();
      new Teleportation.TeleportBuilder(Teleportation.TeleportType.HOPPER, session, new StoredLocation(world(), 20, 65, 20))
            .setWaitForTeleport(false).setSkipSafeCheck(false).setAsync(true).build();
      settle();
      assertEquals(List.of("§cThe destination is not safe. Use /uhoppers confirmtp to teleport anyway."), player.getMessages());

      player.getMessages().clear();
      // At y 69 the spot is just above the stone. This build keeps the countdown, and its start
      // message is sent again each second, so three seconds give three copies.
      new Teleportation.TeleportBuilder(Teleportation.TeleportType.HOPPER, session, new StoredLocation(world(), 20, 69, 20)).setAsync(true).build();
      for (int second = 0; second < 3; second++) {
         seconds(1);
      }
      assertEquals(Collections.nCopies(3, "§7Teleporting in 5 seconds. Don't move."), player.getMessages());
   }
}
