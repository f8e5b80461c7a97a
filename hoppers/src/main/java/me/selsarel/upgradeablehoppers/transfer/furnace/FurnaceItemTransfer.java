/*
 * A hopper link that accepts only items a furnace can burn or smelt, and sends each one either to
 * smelting or to fuel. A static set of smeltable materials, shared by every link of this type, is
 * filled by loadMaterials. That method must run before the set is of any use; until then only fuel
 * passes. canTransfer checks that an item is fuel or in the set and then applies the parent link's
 * own filter, and transform picks the operation code and passes the stack to FurnaceUtil.transfer.
 */
package me.selsarel.upgradeablehoppers.transfer.furnace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.selsarel.upgradeablehoppers.util.HoppersPlugin;
import me.selsarel.upgradeablehoppers.util.helper.TextKit;
import me.selsarel.upgradeablehoppers.util.helper.FurnaceUtil;
import me.selsarel.upgradeablehoppers.config.PluginConfig;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.hopper.impl.link.HopperLink;

import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FurnaceItemTransfer extends HopperLink {

    /**
     * Shared across all instances and filled only by loadMaterials, which never clears it, so each
     * call adds to what is there. Names listed twice, such as KELP and CLAY, collapse to one
     * entry.
     */
    private static final Set<Material> furnaceItems = new HashSet<>();

    public FurnaceItemTransfer(HopperImpl hopper, World world, int x, int y, int z, Material material, int rate) {
        super(hopper, world, x, y, z, material, rate);
    }

    public FurnaceItemTransfer(HopperImpl hopper, int linkId, World world, int x, int y, int z, Material material, Collection<ItemStack> items, boolean whitelist, boolean strictFiltering, @Nullable String name, int rate) {
        super(hopper, linkId, world, x, y, z, material, items, whitelist, strictFiltering,  name, rate);
    }

    public static void loadMaterials() {
        List<Material> mats = new ArrayList<>();

        // Materials are looked up by name rather than by enum constant, so a name that the running
        // server does not know makes valueOf throw IllegalArgumentException and is skipped, while
        // the rest still load.
        for(String mat : new String[]{
                "BROWN_TERRACOTTA", "BLACK_TERRACOTTA", "BLUE_TERRACOTTA", "CYAN_TERRACOTTA",
                "GREEN_TERRACOTTA", "GRAY_TERRACOTTA", "LIGHT_BLUE_TERRACOTTA", "LIGHT_GRAY_TERRACOTTA",
                "LIME_TERRACOTTA", "MAGENTA_TERRACOTTA", "ORANGE_TERRACOTTA", "PINK_TERRACOTTA", "PURPLE_TERRACOTTA",
                "RED_TERRACOTTA", "WHITE_TERRACOTTA", "YELLOW_TERRACOTTA", "KELP",
                "CLAY_BALL", "PORKCHOP", "BEEF", "CHICKEN", "COD", "SALMON", "POTATO", "MUTTON", "RABBIT", "KELP",
                "IRON_ORE", "ANCIENT_DEBRIS", "COBBLESTONE", "SANDSTONE", "RED_SANDSTONE", "STONE", "QUARTZ_BLOCK",
                "CLAY", "NETHERRACK", "NETHER_BRICK", "CLAY", "STONE_BRICKS", "TERRACOTTA", "CACTUS", "CHORUS_FRUIT",
                "WET_SPONGE", "SEA_PICKLE", "DIAMOND_ORE", "LAPIS_ORE", "REDSTONE_ORE", "COAL_ORE", "EMERALD_ORE",
                "NETHER_GOLD_ORE", "NETHER_QUARTZ_ORE", "RAW_COPPER", "RAW_GOLD", "RAW_IRON", "BASALT",
                "GOLDEN_BOOTS", "GOLDEN_LEGGINGS", "GOLDEN_CHESTPLATE", "GOLDEN_HELMET",
                "IRON_BOOTS", "IRON_LEGGINGS", "IRON_CHESTPLATE", "IRON_HELMET", "ROTTEN_FLESH"
        }) {
            try {
                mats.add(Material.valueOf(mat));
            } catch (IllegalArgumentException ignored) {
            }
        }

        // Throwable rather than Exception is caught because a constant or tag missing from the
        // server's API surfaces as a linkage error such as NoSuchFieldError, which is not an
        // Exception. The same applies to each tag block below.
        try {
            mats.add(Material.COBBLED_DEEPSLATE);
        } catch (Throwable ignored) {
        }

        try {
            mats.addAll(Tag.GOLD_ORES.getValues());
        } catch (Throwable ignored) {
        }

        try {
            mats.addAll(Tag.COAL_ORES.getValues());
        } catch (Throwable ignored) {
        }

        try {
            mats.addAll(Tag.COPPER_ORES.getValues());
        } catch (Throwable ignored) {
        }

        try {
            mats.addAll(Tag.DIAMOND_ORES.getValues());
        } catch (Throwable ignored) {
        }

        try {
            mats.addAll(Tag.EMERALD_ORES.getValues());
        } catch (Throwable ignored) {
        }

        try {
            mats.addAll(Tag.LAPIS_ORES.getValues());
        } catch (Throwable ignored) {
        }

        try {
            mats.addAll(Tag.REDSTONE_ORES.getValues());
        } catch (Throwable ignored) {
        }

        try {
            mats.addAll(Tag.IRON_ORES.getValues());
        } catch (Throwable ignored) {
        }

        try {
            mats.addAll(Tag.LOGS_THAT_BURN.getValues());
        } catch (Throwable ignored) {
        }

        try {
            mats.addAll(Tag.SAND.getValues());
        } catch (Throwable ignored) {
        }

        // Extra materials come from the config list; each entry is converted by TextKit.toEnumName
        // before lookup, and a bad entry is logged and skipped without stopping the others.
        for (String mat : PluginConfig.getInstance().getStringList("link.type.furnace.smelt")) {
            try {
                mats.add(Material.valueOf(TextKit.toEnumName(mat)));
            } catch (IllegalArgumentException ignored) {
                HoppersPlugin.logError("Invalid material: " + mat + " Option: link.type.furnace.smelt in config.yml");
            }
        }

        Collections.shuffle(mats);
        furnaceItems.addAll(mats);
    }

    @Override
    public boolean canTransfer(@NotNull ItemStack stack) {
        Material material = stack.getType();
        // Both tests must pass. For example, dirt is neither fuel nor in the set, so it is
        // rejected at once and the parent filter is never consulted, because && short-circuits.
        // Coal is fuel, so super.canTransfer then decides.
        return (material.isFuel() || furnaceItems.contains(material)) && super.canTransfer(stack);
    }

    @Override
    @Nullable
    public ItemStack transform(@NotNull ItemStack stack) {
        Material material = stack.getType();
        int operation;

        // 1 for fuel, 0 for items to smelt; the smelt list comes first, so a burnable log on it
        // is smelted
        if (furnaceItems.contains(material)) {
            operation = 0;
        } else if (material.isFuel()) {
            operation = 1;
        } else {
            return stack; //no change
        }

        // The method is marked Nullable and returns FurnaceUtil's result as it stands, so callers
        // must be ready for null.
        return FurnaceUtil.transfer(hopper, operation, stack);
    }
}
