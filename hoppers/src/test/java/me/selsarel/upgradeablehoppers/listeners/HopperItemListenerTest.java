/*
 * Covers the item side of upgradeable hoppers. Crafting the vanilla hopper is refused without a
 * bypass permission, and a hopper crafted from the plugin's own recipe carries its crafter as
 * owner. A hopper with suction on refuses the vanilla pickup of dropped items.
 */
package me.selsarel.upgradeablehoppers.listeners;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.junit.jupiter.api.Test;

import me.selsarel.upgradeablehoppers.HopperWorld;
import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import standin.world.Universe;

class HopperItemListenerTest extends HopperWorld {

   @Override
   protected String[] edits() {
      // These are two edits, each given as file, text and replacement. The first switches crafting
      // off in config.yml. The second appends a shaped recipe of iron ingots around a chest after
      // the hopper type's name line in hoppers.yml, and the second test crafts it.
      return new String[]{"config.yml", "crafting: true", "crafting: false",
            "hoppers.yml", "name: \"&7Upgradeable Hopper\"", "name: \"&7Upgradeable Hopper\"\n    recipe: [\"III\", \"ICI\", \" I \", \"I:iron_ingot\", \"C:chest\"]"};
   }

   @Test
   void vanillaHopperCraftingIsBlockedUnlessBypassed() {
      // The recipe is built with the minecraft:hopper key so that it matches the vanilla hopper
      // recipe.
      ShapedRecipe recipe = new ShapedRecipe(NamespacedKey.minecraft("hopper"), new ItemStack(Material.HOPPER));

      assertTrue(alex.craft(recipe, ClickType.LEFT).isCancelled());
      assertTrue(alex.getMessages().contains("§cYou can't use upgradeable hoppers in crafting."));

      alex.setPermission("uhoppers.bypass.vanilla.craft", true);
      assertFalse(alex.craft(recipe, ClickType.LEFT).isCancelled());
   }

   @Test
   void aCraftedHopperItemBelongsToTheCrafter() {
      // The plugin's recipe is looked up under the plugin's own namespace with the key
      // hopper_normal.
      Recipe recipe = Bukkit.getRecipe(new NamespacedKey(UpgradeableHoppers.getInstance(), "hopper_normal"));

      assertFalse(alex.craft(recipe, ClickType.LEFT).isCancelled());

      assertTrue(alex.getItemOnCursor().getItemMeta().getLore().contains("§7Owner: §fAlex"));
   }

   @Test
   void aHopperWithSuctionOnTakesNoItemsTheVanillaWay() {
      Block block = place("normal", 0, 65, 0);
      ItemStack dirt = new ItemStack(Material.DIRT);

      // hopperPickup reports whether the vanilla pickup went through. With suction on, the
      // default, it is refused; after setSuction(false) the same kind of drop is taken in.
      assertFalse(Universe.hopperPickup(inventory(block), world().dropItem(block.getLocation().add(0.5, 1, 0.5), dirt)));

      hopper(block).setSuction(false);
      assertTrue(Universe.hopperPickup(inventory(block), world().dropItem(block.getLocation().add(0.5, 1, 0.5), dirt)));
   }
}
