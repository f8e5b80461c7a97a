// Stand-in for the Bukkit API (org.bukkit.Tag): the material tags this project reads.
package org.bukkit;

import java.util.Set;
import standin.world.MaterialTag;

public interface Tag<T extends Keyed> extends Keyed {
   /**
    * Bukkit reads these tags from the server's tag data, so data packs can change them; in this
    * stub each one is a fixed list of names or a name pattern.
    */
   Tag<Material> GOLD_ORES = MaterialTag.of("gold_ores", "GOLD_ORE", "DEEPSLATE_GOLD_ORE", "NETHER_GOLD_ORE");
   Tag<Material> COAL_ORES = MaterialTag.of("coal_ores", "COAL_ORE", "DEEPSLATE_COAL_ORE");
   Tag<Material> COPPER_ORES = MaterialTag.of("copper_ores", "COPPER_ORE", "DEEPSLATE_COPPER_ORE");
   Tag<Material> DIAMOND_ORES = MaterialTag.of("diamond_ores", "DIAMOND_ORE", "DEEPSLATE_DIAMOND_ORE");
   Tag<Material> EMERALD_ORES = MaterialTag.of("emerald_ores", "EMERALD_ORE", "DEEPSLATE_EMERALD_ORE");
   Tag<Material> LAPIS_ORES = MaterialTag.of("lapis_ores", "LAPIS_ORE", "DEEPSLATE_LAPIS_ORE");
   Tag<Material> REDSTONE_ORES = MaterialTag.of("redstone_ores", "REDSTONE_ORE", "DEEPSLATE_REDSTONE_ORE");
   Tag<Material> IRON_ORES = MaterialTag.of("iron_ores", "IRON_ORE", "DEEPSLATE_IRON_ORE");
   Tag<Material> LOGS_THAT_BURN = MaterialTag.matching("logs_that_burn", n -> (n.endsWith("_LOG") || n.endsWith("_WOOD")));
   Tag<Material> SAND = MaterialTag.of("sand", "SAND", "RED_SAND", "SUSPICIOUS_SAND");
   Tag<Material> SHULKER_BOXES = MaterialTag.matching("shulker_boxes", n -> n.endsWith("SHULKER_BOX"));

   boolean isTagged(T item);

   Set<T> getValues();
}
