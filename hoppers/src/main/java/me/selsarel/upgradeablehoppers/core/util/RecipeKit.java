/*
 * Turns config lines into a shaped crafting recipe, keyed under the plug-in's namespace, and adds
 * it to the server.
 */
package me.selsarel.upgradeablehoppers.core.util;

import java.util.ArrayList;
import java.util.List;

import me.selsarel.upgradeablehoppers.core.PluginCore;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;

/**
 * Crafting recipes.
 */
public class RecipeKit {

   /**
    * Entries without ":" are the rows of the shape (up to three), entries "X:MATERIAL" give the
    * ingredient of the symbol X. An invalid recipe is logged and not registered.
    */
   public static void registerRecipe(List<String> lines, String key, ItemStack result) {
      List<String> rows = new ArrayList<>();
      List<String> ingredients = new ArrayList<>();
      for (String line : lines) {
         // Any line that holds a colon is an ingredient, so a shape row can never contain ":".
         if (line.contains(":")) {
            ingredients.add(line);
         } else {
            rows.add(line);
         }
      }

      try {
         ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(PluginCore.getInstance().getPlugin(), key), result);
         recipe.shape(rows.toArray(new String[0]));
         for (String ingredient : ingredients) {
            String[] split = ingredient.split(":", 2);
            // Only the text after the first colon is the material name, normalised so that "iron
            // ingot" finds IRON_INGOT. Only the first character before the colon is the symbol.
            Material material = Material.valueOf(TextKit.toEnumName(split[1]));
            recipe.setIngredient(split[0].charAt(0), material);
         }

         Bukkit.addRecipe(recipe);
      } catch (IllegalArgumentException | IllegalStateException | IndexOutOfBoundsException e) {
         PluginCore.logWarning("Invalid recipe " + key + ": " + e.getMessage());
      }
   }
}
