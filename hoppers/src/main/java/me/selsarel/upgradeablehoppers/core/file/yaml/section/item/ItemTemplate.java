/*
 * Builds a new ItemStack from a language section on every call, reading material, amount, name and
 * lore fresh each time. The name and every lore line pass through format, which first swaps the
 * given keys for their values, then applies the core's placeholder parser when a viewer is given,
 * then colour codes. Without a section, only the given name and extra lore are put on a single
 * hopper.
 */
package me.selsarel.upgradeablehoppers.core.file.yaml.section.item;

import java.util.ArrayList;
import java.util.List;

import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.util.TextKit;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.Nullable;

/**
 * An item from a language section with the keys material, amount, name and lore. Without a
 * section, or with an unknown material, the item is a hopper.
 */
public class ItemTemplate {
   @Nullable
   private final ConfigurationSection section;

   public ItemTemplate(@Nullable ConfigurationSection section) {
      this.section = section;
   }

   /**
    * Placeholders are replaced in the name and lore; with a viewer, outside placeholders too. A
    * given name replaces the template's, given lines are added to its lore.
    */
   public ItemStack build(@Nullable Player viewer, @Nullable String[] keys, @Nullable String[] values, @Nullable String name, @Nullable List<String> extraLore) {
      Material material = Material.HOPPER;
      int amount = 1;
      String itemName = name;
      List<String> lore = new ArrayList<>();
      if (this.section != null) {
         // matchMaterial returns null for names it cannot match, and then the hopper default
         // stays.
         Material configured = Material.matchMaterial(this.section.getString("material", "HOPPER"));
         if (configured != null) {
            material = configured;
         }

         // Zero or negative amounts become 1; for example, amount: 0 gives one item.
         amount = Math.max(1, this.section.getInt("amount", 1));
         if (itemName == null) {
            itemName = this.section.getString("name");
         }

         lore.addAll(this.section.getStringList("lore"));
      }

      // Extra lore always follows the section's lines.
      if (extraLore != null) {
         lore.addAll(extraLore);
      }

      ItemStack item = new ItemStack(material, amount);
      ItemMeta meta = item.getItemMeta();
      if (meta != null) {
         if (itemName != null) {
            meta.setDisplayName(format(viewer, itemName, keys, values));
         }

         List<String> lines = new ArrayList<>();
         for (String line : lore) {
            lines.add(format(viewer, line, keys, values));
         }

         // Lore is set only when there is at least one line, so an empty list leaves the meta's
         // lore as it was.
         if (!lines.isEmpty()) {
            meta.setLore(lines);
         }

         item.setItemMeta(meta);
      }

      return item;
   }

   private static String format(@Nullable Player viewer, String text, @Nullable String[] keys, @Nullable String[] values) {
      // replaceEach replaces in a single pass, so a value that contains another key is not
      // replaced again. Null or empty arrays leave the text unchanged, and arrays of different
      // lengths throw IllegalArgumentException.
      String result = StringUtils.replaceEach(text, keys, values);
      if (viewer != null) {
         result = PluginCore.getInstance().getPlaceholderParser().replace(viewer, result);
      }

      // Colour codes are applied last so that placeholder values can carry colour codes too.
      return TextKit.colorize(result);
   }
}
