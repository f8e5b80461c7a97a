/*
 * Lets a hopper link feed a furnace-like inventory. A static set of smeltable materials is built
 * by loadSmeltables from a fixed name list, several material tags and the link.type.furnace.smelt
 * config list. canTransfer accepts fuel or smeltables that also pass the link's own filter.
 * transfer sends smeltables to slot 0 and fuel to slot 1. loadSmeltables has to run before items
 * are checked, or only fuel is accepted.
 */
package me.selsarel.upgradeablehoppers.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import me.selsarel.upgradeablehoppers.config.PluginConfig;
import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.util.ItemTransferUtil;
import me.selsarel.upgradeablehoppers.core.util.NameUtil;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.link.hopper.HopperLink;

import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SmeltingFilter extends HopperLink {
    /**
     * Filled only by loadSmeltables and never cleared. Until that runs it is empty, and repeated
     * loads add to what is already there.
     */
    private static final Set<Material> smeltables = new HashSet<>();

    public SmeltingFilter(HopperImpl hopper, World world, int x, int y, int z, Material mat, int amount) {
        super(hopper, world, x, y, z, mat, amount);
    }

    public SmeltingFilter(HopperImpl hopper, int id, World world, int x, int y, int z, Material mat, Collection<ItemStack> items, boolean whitelist, boolean strict, @Nullable String name, int amount) {
        super(hopper, id, world, x, y, z, mat, items, whitelist, strict, name, amount);
    }

    public static void loadSmeltables() {
        var materials = new ArrayList<Material>();

        // Names are resolved one at a time, so a material absent from the running server drops
        // only that entry. Repeats such as KELP and CLAY collapse in the set.
        for (var name : new String[]{"BROWN_TERRACOTTA", "BLACK_TERRACOTTA", "BLUE_TERRACOTTA",
            "CYAN_TERRACOTTA", "GREEN_TERRACOTTA", "GRAY_TERRACOTTA", "LIGHT_BLUE_TERRACOTTA",
            "LIGHT_GRAY_TERRACOTTA", "LIME_TERRACOTTA", "MAGENTA_TERRACOTTA", "ORANGE_TERRACOTTA",
            "PINK_TERRACOTTA", "PURPLE_TERRACOTTA", "RED_TERRACOTTA", "WHITE_TERRACOTTA",
            "YELLOW_TERRACOTTA", "KELP", "CLAY_BALL", "PORKCHOP", "BEEF", "CHICKEN", "COD",
            "SALMON", "POTATO", "MUTTON", "RABBIT", "KELP", "IRON_ORE", "ANCIENT_DEBRIS", "COBBLESTONE",
            "SANDSTONE", "RED_SANDSTONE", "STONE", "QUARTZ_BLOCK", "CLAY", "NETHERRACK",
            "NETHER_BRICK", "CLAY", "STONE_BRICKS", "TERRACOTTA", "CACTUS", "CHORUS_FRUIT",
            "WET_SPONGE", "SEA_PICKLE", "DIAMOND_ORE", "LAPIS_ORE", "REDSTONE_ORE", "COAL_ORE",
            "EMERALD_ORE", "NETHER_GOLD_ORE", "NETHER_QUARTZ_ORE", "RAW_COPPER", "RAW_GOLD",
            "RAW_IRON", "BASALT", "GOLDEN_BOOTS", "GOLDEN_LEGGINGS", "GOLDEN_CHESTPLATE",
            "GOLDEN_HELMET", "IRON_BOOTS", "IRON_LEGGINGS", "IRON_CHESTPLATE", "IRON_HELMET",
            "ROTTEN_FLESH"
        }) {
            try {
                materials.add(Material.valueOf(name));
            } catch (IllegalArgumentException ignored) {
            }
        }

        // materials and tags missing on older server versions are skipped
        try {
            materials.add(Material.COBBLED_DEEPSLATE);
        } catch (Throwable ignored) {
        }

        try {
            // Each tag lookup has its own catch, so one tag missing on the running server does not
            // stop the tags after it from loading.
            materials.addAll(Tag.GOLD_ORES.getValues());
        } catch (Throwable ignored) {
        }

        try {
            materials.addAll(Tag.COAL_ORES.getValues());
        } catch (Throwable ignored) {
        }

        try {
            materials.addAll(Tag.COPPER_ORES.getValues());
        } catch (Throwable ignored) {
        }

        try {
            materials.addAll(Tag.DIAMOND_ORES.getValues());
        } catch (Throwable ignored) {
        }

        try {
            materials.addAll(Tag.EMERALD_ORES.getValues());
        } catch (Throwable ignored) {
        }

        try {
            materials.addAll(Tag.LAPIS_ORES.getValues());
        } catch (Throwable ignored) {
        }

        try {
            materials.addAll(Tag.REDSTONE_ORES.getValues());
        } catch (Throwable ignored) {
        }

        try {
            materials.addAll(Tag.IRON_ORES.getValues());
        } catch (Throwable ignored) {
        }

        try {
            // LOGS_THAT_BURN entries are also fuel. Because transfer checks this set first, logs
            // go to the input slot rather than the fuel slot.
            materials.addAll(Tag.LOGS_THAT_BURN.getValues());
        } catch (Throwable ignored) {
        }

        try {
            materials.addAll(Tag.SAND.getValues());
        } catch (Throwable ignored) {
        }

        // Extra materials come from the link.type.furnace.smelt config list. Each entry is
        // normalised by NameUtil before lookup, and an unknown name is logged as a warning and
        // skipped instead of ending the load.
        for (var entry : PluginConfig.getInstance().getStringList("link.type.furnace.smelt")) {
            Material mat;

            try {
                mat = Material.valueOf(NameUtil.normalizeName(entry));
            } catch (IllegalArgumentException ex) {
                PluginCore.logWarning("Invalid material: " + entry + " Option: link.type.furnace.smelt in config.yml");
                continue;
            }

            materials.add(mat);
        }

        Collections.shuffle(materials);
        smeltables.addAll(materials);
    }

    @Override
    public boolean canTransfer(@NotNull ItemStack item) {
        var type = item.getType();
        // An item must be fuel or a listed smeltable, and it must also pass the filter inherited
        // from HopperLink.
        return (type.isFuel() || smeltables.contains(type)) && super.canTransfer(item);
    }

    @Override
    @Nullable
    public ItemStack transfer(@NotNull ItemStack item) {
        Material type = item.getType();
        int toSlot;

        // The smeltable check comes first, so an item that is both, such as an oak log, goes to
        // slot 0, the input slot of a furnace inventory. Only plain fuel such as coal goes to slot
        // 1.
        if (smeltables.contains(type)) {
            toSlot = 0;
        } else if (type.isFuel()) {
            toSlot = 1;
        } else {
            // The item is neither smeltable nor fuel, and it is returned unchanged as the whole
            // leftover.
            return item;
        }

        // Whatever ItemTransferUtil.transfer returns for the chosen slot is passed back as this
        // method's result.
        return ItemTransferUtil.transfer(inventory, toSlot, item);
    }
}
