/*
 * Checks link filtering on a hopper: whitelist, blacklist and strict matching through
 * hopper.canTransfer, and the rule that a link into a shulker box refuses shulker boxes. Items are
 * built so one differs from the plain diamond only by its display name, which isolates strict
 * matching.
 */
package me.selsarel.upgradeablehoppers.link.hopper;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

import me.selsarel.upgradeablehoppers.HopperWorld;
import me.selsarel.upgradeablehoppers.api.hopper.link.Link;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;

class HopperLinkTest extends HopperWorld {

   @Test
   void filtersPassByWhitelistBlacklistAndStrictMatching() {
      Block block = place("normal", 0, 65, 0);
      HopperImpl hopper = hopper(block);
      Link link = hopper.addLink(block(2, 65, 0, Material.CHEST), alex);
      ItemStack diamond = new ItemStack(Material.DIAMOND);
      ItemStack named = diamond.clone();
      ItemMeta meta = named.getItemMeta();
      meta.setDisplayName("Shiny");
      named.setItemMeta(meta);

      // A link with an empty filter lets everything through, dirt included.
      assertTrue(hopper.canTransfer(new ItemStack(Material.DIRT)));
      link.addFilterItem(diamond);
      // Once the whitelist holds a diamond, dirt no longer passes.
      assertFalse(hopper.canTransfer(new ItemStack(Material.DIRT)));
      // Without strict filtering only the material is compared, so the named diamond still passes.
      assertTrue(hopper.canTransfer(named));

      link.setStrictFiltering(true);
      // Strict filtering also compares item meta, so the display name makes the named diamond fail
      // while the plain one passes.
      assertFalse(hopper.canTransfer(named));
      assertTrue(hopper.canTransfer(diamond));

      link.setWhiteList(false);
      // As a blacklist the same entry now blocks the diamond and lets dirt through.
      assertFalse(hopper.canTransfer(diamond));
      assertTrue(hopper.canTransfer(new ItemStack(Material.DIRT)));
   }

   @Test
   void noShulkerBoxGoesIntoAShulkerBox() {
      Block block = place("normal", 0, 65, 0);
      Link link = hopper(block).addLink(block(2, 65, 0, Material.SHULKER_BOX), alex);

      // Shulker boxes are refused even with no filter set; other items still pass.
      assertFalse(link.canTransfer(new ItemStack(Material.SHULKER_BOX)));
      assertTrue(link.canTransfer(new ItemStack(Material.DIRT)));
   }
}
