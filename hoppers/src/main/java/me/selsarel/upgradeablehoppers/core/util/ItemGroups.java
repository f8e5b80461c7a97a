/*
 * Fills a mutable set of brewing-ingredient materials by name, both when the class loads and on
 * every reload, so the set works on servers that lack some of these materials.
 */
package me.selsarel.upgradeablehoppers.core.util;

import java.util.EnumSet;
import java.util.Set;

import org.bukkit.Material;

/**
 * Material groups.
 */
public class ItemGroups {
   private static final String[] BREWING_INGREDIENTS = {"NETHER_WART", "REDSTONE", "GLOWSTONE_DUST", "FERMENTED_SPIDER_EYE", "GUNPOWDER", "DRAGON_BREATH", "SUGAR", "RABBIT_FOOT", "GLISTERING_MELON_SLICE", "SPIDER_EYE", "PUFFERFISH", "MAGMA_CREAM", "GOLDEN_CARROT", "GHAST_TEAR", "TURTLE_HELMET", "PHANTOM_MEMBRANE"};

   /**
    * Ingredients that go into the top slot of a brewing stand.
    */
   public static final Set<Material> brewingIngredients = EnumSet.noneOf(Material.class);

   static {
      reload();
   }

   /**
    * Names that the running server does not know are left out.
    */
   public static void reload() {
      // The set is cleared and refilled in place, so code holding the field sees the change,
      // though not as one atomic step.
      brewingIngredients.clear();
      for (String name : BREWING_INGREDIENTS) {
         try {
            brewingIngredients.add(Material.valueOf(name));
         } catch (IllegalArgumentException ignored) {
         }
      }
   }
}
