/*
 * Holds two fixed EnumSets: the inventory types whose links are refreshed when a player changes
 * them, and the furnace, blast furnace and smoker blocks that get a furnace link. Other code only
 * checks membership, and the private constructor prevents instances.
 */
package me.selsarel.upgradeablehoppers.framework.util;

import java.util.Collection;
import java.util.EnumSet;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

/**
 * Container kinds that links care about.
 */
public final class ContainerTypes {

    /**
     * Inventories whose link is refreshed when a player changes them.
     */
    public static final Collection<InventoryType> types = EnumSet.of(InventoryType.HOPPER, InventoryType.CHEST, InventoryType.BARREL, InventoryType.SHULKER_BOX);
    /**
     * Blocks that get a furnace link.
     */
    public static final Collection<Material> furnaceTypes = EnumSet.of(Material.FURNACE, Material.BLAST_FURNACE, Material.SMOKER);

    private ContainerTypes() {
    }
}
