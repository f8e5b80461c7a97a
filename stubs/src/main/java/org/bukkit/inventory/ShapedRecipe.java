// Stand-in for the Bukkit API (org.bukkit.inventory.ShapedRecipe): a recipe with a 3x3 shape of ingredient letters.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe implements Recipe, Keyed {
   private final NamespacedKey key;
   private final ItemStack output;
   private String[] rows;
   private final Map<Character, Material> ingredients = new HashMap<>();

   public ShapedRecipe(NamespacedKey key, ItemStack result) {
      if (result == null || result.getType().isAir()) {
         throw new IllegalArgumentException("Recipe must have non-AIR result.");
      }
      // A null key is stored as given here, unlike Bukkit, which rejects a null key when the
      // recipe is built.
      this.key = key;
      this.output = new ItemStack(result);
   }

   public ShapedRecipe shape(String... shape) {
      if (shape == null || shape.length < 1 || shape.length > 3) {
         throw new IllegalArgumentException("Crafting recipes should be 1, 2 or 3 rows");
      }
      // A null row fails here with NullPointerException, unlike Bukkit, which checks each row for
      // null and throws IllegalArgumentException.
      int width = shape[0].length();
      for (String row : shape) {
         if (row.isEmpty() || row.length() > 3 || row.length() != width) {
            throw new IllegalArgumentException("Crafting rows should be 1, 2, or 3 characters, all of the same length");
         }
      }
      this.rows = shape.clone();
      Map<Character, Material> kept = new HashMap<>();
      for (String row : shape) {
         for (char c : row.toCharArray()) {
            kept.put(c, ingredients.get(c));
         }
      }
      ingredients.clear();
      ingredients.putAll(kept);
      return this;
   }

   public ShapedRecipe setIngredient(char key, Material ingredient) {
      if (!ingredients.containsKey(key)) {
         throw new IllegalArgumentException("Symbol does not appear in the shape: " + key);
      }
      ingredients.put(key, ingredient);
      return this;
   }

   @Override
   public ItemStack getResult() {
      return output.clone();
   }

   @Override
   public NamespacedKey getKey() {
      return key;
   }
}
