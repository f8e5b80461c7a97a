/*
 * Checks the hopper item given by the admin command and the hopper it places. The first test reads
 * the owner and setting values from the lore and expects them on the placed hopper. The second
 * removes the "levels" and "o" keys from the item's data and sets "t", checking the fallback
 * reading. giveChunkHopper hands Alex one chunk hopper in the main hand, and place puts it on
 * stone and reads the hopper back from the database.
 */
package me.selsarel.upgradeablehoppers.hopper.type;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

import me.selsarel.upgradeablehoppers.ServerTest;
import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.config.PluginConfig;
import me.selsarel.upgradeablehoppers.config.hopper.HopperSetting;
import standin.world.PlayerImpl;

class HopperItemTest extends ServerTest {

   /** The given item names its owner and values in the lore and carries type, owner and levels for the hopper it places. */
   @Test
   void theItemCarriesItsHopper() {
      PlayerImpl alex = giveChunkHopper();
      ItemStack item = alex.getInventory().getItemInMainHand();
      // The lore order is fixed: owner first, then transfer amount, suction radius, links and link
      // distance.
      assertEquals(List.of("§7Owner: §fAlex", "§7Transfer amount: §f8", "§7Suction radius: §f1", "§7Links: §f1", "§7Link distance: §f16"), item.getItemMeta().getLore());
      HopperImpl hopper = place(alex);
      assertEquals(List.of("chunk", alex.getUniqueId()), List.of(hopper.getTypeKey(), hopper.getOwner()));
      // A chunk hopper at its first levels moves 8 items per transfer, matching the lore.
      assertEquals(8, hopper.getSetting(HopperSetting.TRANSFER_AMOUNT).value);
   }

   /** An item with only the single level keys (no "levels") places at those level indexes; a missing owner is the placer. */
   @Test
   void anItemWithoutLevelsReadsTheSingleKeys() {
      PlayerImpl alex = giveChunkHopper();
      ItemStack item = alex.getInventory().getItemInMainHand();
      ItemMeta meta = item.getItemMeta();
      PersistentDataContainer data = meta.getPersistentDataContainer();
      // Without the "levels" key only the single keys such as "t" are read.
      data.remove(PluginConfig.getInstance().getKey("levels"));
      // With "o" removed, the owner falls back to the player who places the item.
      data.remove(PluginConfig.getInstance().getKey("o"));
      data.set(PluginConfig.getInstance().getKey("t"), PersistentDataType.INTEGER, 1);
      item.setItemMeta(meta);
      alex.getInventory().setItemInMainHand(item);
      HopperImpl hopper = place(alex);
      assertEquals(alex.getUniqueId(), hopper.getOwner());
      // Setting "t" to index 1 gives a transfer amount of 32, while the suction radius keeps its
      // first value of 1.
      assertEquals(List.of(32, 1), List.of(hopper.getSetting(HopperSetting.TRANSFER_AMOUNT).value, hopper.getSetting(HopperSetting.SUCTION_RADIUS).value));
   }

   private PlayerImpl giveChunkHopper() {
      PlayerImpl alex = join("Alex");
      alex.setPermission("uhoppers.hoppers.5", true);
      server.dispatchConsoleCommand("hoppers admin give Alex chunk 1");
      server.tick();
      // Fails early if the command did not put a hopper item in the main hand, so later checks do
      // not run against another item.
      assertTrue(HopperItem.isHopperItem(alex.getInventory().getItemInMainHand().getItemMeta()));
      return alex;
   }

   private HopperImpl place(PlayerImpl player) {
      // The stone at 3,64,3 gives placeBlock a face to place onto; the hopper lands above it.
      Block ground = world().getBlockAt(3, 64, 3);
      ground.setType(Material.STONE);
      Block placed = player.placeBlock(ground, BlockFace.UP);
      server.tick();
      return UpgradeableHoppers.getInstance().getDatabase().getHopper(placed.getLocation());
   }
}
