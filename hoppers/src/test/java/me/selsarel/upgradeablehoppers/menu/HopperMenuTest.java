/*
 * Drives the hopper menu through clicks on numbered slots and checks both the hopper's state and
 * what the menu shows. open() and click() each end with settle() so the menu has reacted before
 * the next step. link() and linksMenu() build on them to arm linking, right-click a chest and
 * reach the links menu. The tests cover paid upgrades, flag toggles, link mode, the links list
 * with rename and delete, the filter editor with copy and paste, paging and renaming by chat.
 */
package me.selsarel.upgradeablehoppers.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import me.selsarel.upgradeablehoppers.PlayerServerBase;
import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.api.enums.Action;
import me.selsarel.upgradeablehoppers.api.enums.HopperFlag;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.config.PluginConfig;
import me.selsarel.upgradeablehoppers.config.hopper.HopperSetting;
import me.selsarel.upgradeablehoppers.link.hopper.HopperLink;
import net.milkbowl.vault.economy.InMemoryEconomy;
import standin.world.PlayerImpl;

class HopperMenuTest extends PlayerServerBase {
   /**
    * These are the slots of the main hopper menu. The links and filter menus use their own slots,
    * which the tests give as plain numbers such as 0, 45, 47, 48, 49 and 53.
    */
   private static final int LINKING = 10, LINKS = 11, FILTER_DELETE = 12, SUCTION = 13, TRANSFER = 14, LINKS_AMOUNT = 16, NAME = 4;

   private void open(PlayerImpl player, Block hopper) throws InterruptedException {
      // Closing first clears any view left open by an earlier step before the right click opens
      // the hopper menu.
      player.closeInventory();
      player.rightClick(hopper, BlockFace.UP);
      settle();
   }

   private void click(PlayerImpl player, int slot, ClickType type) throws InterruptedException {
      player.clickSlot(slot, type);
      settle();
   }

   /** Links a chest at x, 65, 0 through the linking button. */
   private Block link(PlayerImpl player, Block hopper, int x) throws InterruptedException {
      Block chest = world().getBlockAt(x, 65, 0);
      chest.setType(Material.CHEST);
      open(player, hopper);
      // A left click on the linking button arms link mode. The menu is then closed so that the
      // following right click reaches the chest.
      click(player, LINKING, ClickType.LEFT);
      player.closeInventory();
      player.rightClick(chest, BlockFace.UP);
      settle();
      return chest;
   }

   /** The player's hopper at 0, 65, 0, upgraded to more links and linked to chests at x 3 and 5, with its links menu open. */
   private Block linksMenu(PlayerImpl player) throws InterruptedException {
      Block block = placeHopper(player, 0, 0);
      open(player, block);
      // The links-amount upgrade is clicked first so the hopper can take the second link, at x 5.
      click(player, LINKS_AMOUNT, ClickType.LEFT);
      link(player, block, 3);
      link(player, block, 5);
      open(player, block);
      click(player, LINKS, ClickType.LEFT);
      return block;
   }

   @Test
   void upgradeChargesAndRaisesTheLevel() throws Exception {
      PlayerImpl player = owner("Bob");
      Block block = placeHopper(player, 0, 0);
      InMemoryEconomy economy = money();
      open(player, block);
      // The title is the hopper's display name with a §8 prefix; here the name is §7Upgradeable
      // Hopper.
      assertEquals("§8§7Upgradeable Hopper", title(player));

      click(player, TRANSFER, ClickType.LEFT);
      // The first transfer upgrade costs $500 and the player cannot pay, so the amount stays at
      // its base of 1.
      assertEquals(List.of("§cYou cannot afford $500.00."), player.getMessages());
      assertEquals(1, hopper(block).getSetting(HopperSetting.TRANSFER_AMOUNT).value);

      economy.depositPlayer(player, 2600);
      click(player, TRANSFER, ClickType.LEFT);
      // After 2600 is deposited, each click moves one level: first to 8, then to 32, with 100 left
      // afterwards.
      assertEquals(8, hopper(block).getSetting(HopperSetting.TRANSFER_AMOUNT).value);
      assertTrue(lore(player, TRANSFER).contains("Next: §f32 §7(level 2)"), lore(player, TRANSFER));
      click(player, TRANSFER, ClickType.LEFT);
      assertEquals(100, economy.getBalance(player));
      player.getMessages().clear();
      click(player, TRANSFER, ClickType.LEFT);
      // 32 is the top level, so a third click is refused and the amount stays.
      assertEquals(List.of("§cThis upgrade is at its highest level."), player.getMessages());
      assertEquals(32, hopper(block).getSetting(HopperSetting.TRANSFER_AMOUNT).value);
   }

   @Test
   void upgradeNeedsItsPermissionWhenConfigured() throws Exception {
      PlayerImpl player = owner("Bob");
      Block block = placeHopper(player, 0, 0);
      player.setPermission("uhoppers.upgrade.TRANSFER_AMOUNT", false);
      open(player, block);
      // PluginConfig.getInstance() is one shared object, so the switch is turned on only around
      // the click and reset in finally, even if the click throws.
      PluginConfig.getInstance().set("hopper.upgrade-perm", true);
      try {
         click(player, TRANSFER, ClickType.LEFT);
      } finally {
         PluginConfig.getInstance().set("hopper.upgrade-perm", false);
      }
      // The refusal names the missing permission, uhoppers.upgrade followed by the setting key.
      assertTrue(player.getMessages().get(0).contains("uhoppers.upgrade.TRANSFER_AMOUNT"), player.getMessages().toString());
      assertEquals(1, hopper(block).getSetting(HopperSetting.TRANSFER_AMOUNT).value);
   }

   @Test
   void togglesFilterDeleteAndSuction() throws Exception {
      PlayerImpl player = owner("Bob");
      Block block = placeHopper(player, 0, 0);
      open(player, block);
      // Each left click flips its flag: filter delete goes from off to on, and suction from on to
      // off.
      click(player, FILTER_DELETE, ClickType.LEFT);
      click(player, SUCTION, ClickType.LEFT);
      assertTrue(hopper(block).hasFlag(HopperFlag.FILTER_DELETE));
      assertFalse(hopper(block).hasFlag(HopperFlag.SUCTION_ENABLED));
      assertTrue(lore(player, FILTER_DELETE).contains("Enabled"));
      // A right click on slot 15 turns suction back on.
      click(player, 15, ClickType.RIGHT);
      assertTrue(hopper(block).hasFlag(HopperFlag.SUCTION_ENABLED));
   }

   @Test
   void linkingButtonArmsTheLinkMode() throws Exception {
      PlayerImpl player = owner("Bob");
      Block block = placeHopper(player, 0, 0);
      open(player, block);
      // Shift-right arms the permanent unlink action in the player's session. A drop click on the
      // same button sets it back to NONE.
      click(player, LINKING, ClickType.SHIFT_RIGHT);
      var session = UpgradeableHoppers.getInstance().getDatabase().getPlayer(player.getUniqueId());
      assertEquals(Action.UNLINK_PERMANENT, session.getPendingAction());
      click(player, LINKING, ClickType.DROP);
      assertEquals(Action.NONE, session.getPendingAction());

      // Completing a link also leaves the pending action at NONE.
      link(player, block, 3);
      assertEquals(1, hopper(block).getLinkCount());
      assertEquals(Action.NONE, session.getPendingAction());
   }

   @Test
   void linksMenuListsRenamesAndDeletesLinks() throws Exception {
      PlayerImpl player = owner("Bob");
      Block block = linksMenu(player);
      assertEquals("§8Links", title(player));
      // A link with no name shows as §aNone, and its lore gives the world and block position of
      // the linked chest.
      assertEquals("§aNone", player.getOpenInventory().getTopInventory().getItem(0).getItemMeta().getDisplayName());
      assertTrue(lore(player, 0).contains("world 3 65 0"), lore(player, 0));

      // A right click on a link starts a rename by chat, and the typed text becomes the link's
      // name.
      click(player, 0, ClickType.RIGHT);
      player.chat("Depot");
      settle();
      assertEquals("Depot", hopper(block).getLinkList().get(0).getName());

      open(player, block);
      click(player, LINKS, ClickType.LEFT);
      // Slot 53 is the next-page button. Two links fit on one page, so there is no next page.
      click(player, 53, ClickType.LEFT);
      assertTrue(player.getMessages().contains("§cThere is no next page."), player.getMessages().toString());
      // Shift-right and then drop on slot 0 delete the first link. The chest at x 5 moves up to
      // slot 0 and slot 1 is left empty.
      click(player, 0, ClickType.SHIFT_RIGHT);
      click(player, 0, ClickType.DROP);
      assertEquals(1, hopper(block).getLinkCount());
      assertTrue(lore(player, 0).contains("world 5 65 0"), lore(player, 0));
      assertNull(player.getOpenInventory().getTopInventory().getItem(1));
      // Slot 48 returns to the main hopper menu.
      click(player, 48, ClickType.LEFT);
      assertEquals("§8§7Upgradeable Hopper", title(player));
      // The row count is read only after the server has stopped, and it must reflect the deletion.
      server.stop();
      assertEquals("1", sqlite("SELECT COUNT(*) FROM world_links"));
   }

   @Test
   void filterMenuEditsAndPastesFilters() throws Exception {
      PlayerImpl player = owner("Bob");
      HopperImpl hopper = hopper(linksMenu(player));
      // Both links come from linksMenu, at x 3 and x 5, in that order.
      HopperLink first = hopper.getLinkList().get(0), second = hopper.getLinkList().get(1);

      // A left click on a link in the links menu opens its filter editor.
      click(player, 0, ClickType.LEFT);
      assertEquals("§8Filter", title(player));
      // In a view whose top inventory has 54 slots, raw slot 54 is the first slot of the player's
      // main inventory, which is inventory slot 9, where the dirt is put.
      player.getInventory().setItem(9, new ItemStack(Material.DIRT, 3));
      click(player, 54, ClickType.LEFT);
      // Clicking the dirt and then slot 47 adds it as the first link's only filter item, which the
      // editor shows in slot 0.
      click(player, 47, ClickType.LEFT);
      assertEquals(Material.DIRT, player.getOpenInventory().getTopInventory().getItem(0).getType());
      assertEquals(1, first.getFilterItems().size());
      // The mode is kept so the paste can be checked to carry the whitelist mode as well as the
      // items.
      boolean whitelist = first.isWhitelist();

      // A plain left click on slot 49 pastes, and it fails while nothing has been copied. A
      // shift-left click asks for confirmation, and slot 11 confirms.
      click(player, 49, ClickType.LEFT);
      assertTrue(player.getMessages().contains("§cYou have not copied a filter yet."), player.getMessages().toString());
      click(player, 49, ClickType.SHIFT_LEFT);
      assertEquals("§8Are you sure?", title(player));
      click(player, 11, ClickType.LEFT);
      assertEquals("§8Filter", title(player));
      // After the confirmation, the second link holds the same single filter item and the same
      // mode.
      assertEquals(1, second.getFilterItems().size());
      assertEquals(whitelist, second.isWhitelist());

      // Clicking a filter item in the editor removes it from both the link and the menu.
      click(player, 0, ClickType.LEFT);
      assertTrue(first.getFilterItems().isEmpty());
      assertNull(player.getOpenInventory().getTopInventory().getItem(0));
      // Setting the copied link in the session directly lets a plain paste be tested: the second
      // link's dirt comes back into the first.
      UpgradeableHoppers.getInstance().getDatabase().getPlayer(player.getUniqueId()).setCopiedLink(second);
      click(player, 49, ClickType.LEFT);
      assertEquals(Material.DIRT, player.getOpenInventory().getTopInventory().getItem(0).getType());
   }

   @Test
   void pageButtonsTurnThePages() throws Exception {
      PlayerImpl player = owner("Bob");
      Block block = placeHopper(player, 0, 0);
      link(player, block, 3);
      HopperLink link = hopper(block).getLinkList().get(0);
      // 46 items is one more than the 45 a page shows, so the editor needs exactly two pages, with
      // 45 items on the first and 1 on the second.
      List<Material> items = java.util.Arrays.stream(Material.values()).filter(Material::isItem).filter(m -> m != Material.AIR).limit(46).toList();
      items.forEach(material -> link.addFilterItem(new ItemStack(material)));
      open(player, block);
      click(player, LINKS, ClickType.LEFT);
      click(player, 0, ClickType.LEFT);
      List<Material> first = page(player);
      assertEquals(45, first.size());

      // Slot 53 moves forward a page and slot 45 moves back one.
      click(player, 53, ClickType.LEFT);
      List<Material> second = page(player);
      assertEquals(1, second.size());
      assertFalse(first.contains(second.get(0)));
      assertTrue(lore(player, 45).contains("Page 2 of 2, previous: 1"), lore(player, 45));
      click(player, 45, ClickType.LEFT);
      assertEquals(first, page(player));
   }

   /**
    * Collects the item types in the top inventory's slots 0 to 44, the page area. Empty slots are
    * skipped, so only the filter items shown are counted.
    */
   private static List<Material> page(PlayerImpl player) {
      List<Material> shown = new java.util.ArrayList<>();
      for (int slot = 0; slot < 45; slot++) {
         ItemStack item = player.getOpenInventory().getTopInventory().getItem(slot);
         if (item != null) shown.add(item.getType());
      }
      return shown;
   }

   @Test
   void renameByChat() throws Exception {
      PlayerImpl player = owner("Bob");
      Block block = placeHopper(player, 0, 0);
      open(player, block);
      click(player, NAME, ClickType.LEFT);
      // Renaming closes the menu, so the player's own crafting view is the top inventory while the
      // chat prompt runs.
      assertEquals(InventoryType.CRAFTING, player.getOpenInventory().getTopInventory().getType());
      assertTrue(player.getMessages().contains("§7Type the new name in the chat, or cancel to abort."), player.getMessages().toString());
      player.chat("My Depot");
      settle();
      // The space in "My Depot" does not survive, so the stored name is MyDepot. The menu that
      // opens again shows that name after §8.
      assertEquals("MyDepot", hopper(block).getName());
      assertEquals("§8MyDepot", title(player));

      click(player, NAME, ClickType.LEFT);
      // Typing cancel ends the conversation and keeps the earlier name.
      player.chat("cancel");
      settle();
      assertEquals("MyDepot", hopper(block).getName());
      assertFalse(player.isConversing());
   }

   @Test
   void openMenuIsKnownToItsHopperAndClosedOnDisable() throws Exception {
      PlayerImpl player = owner("Bob");
      Block block = placeHopper(player, 0, 0);
      HopperImpl hopper = hopper(block);
      open(player, block);
      // While the menu is open, the hopper's menu is the same object that Menu.getOpenMenu returns
      // for the player. Closing the menu clears it from the hopper.
      assertSame(hopper.getMenu(), me.selsarel.upgradeablehoppers.core.gui.menu.Menu.getOpenMenu(player.getUniqueId()));
      player.closeInventory();
      assertNull(hopper.getMenu());

      open(player, block);
      // Stopping the server must close the open menu and leave the player in the crafting view.
      server.stop();
      assertEquals(InventoryType.CRAFTING, player.getOpenInventory().getTopInventory().getType());
   }
}
