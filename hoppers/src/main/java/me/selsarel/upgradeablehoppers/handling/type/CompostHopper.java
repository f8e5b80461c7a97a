/*
 * Handles a hopper variant that accepts only bone meal, and only while a composter sits directly
 * above it. createHopperItem builds the placeable item from the "hopper" message template, filling
 * its placeholders with each setting's level value and the owner name. It then records the level
 * indices, owner, type name and a JSON copy of the levels in the item's persistent data. Ownership
 * of a placed block lives under the "o" key of the block's own container, which hasOwner reads and
 * setOwner writes.
 */
package me.selsarel.upgradeablehoppers.handling.type;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import me.selsarel.upgradeablehoppers.config.PluginConfig;
import me.selsarel.upgradeablehoppers.config.hopper.HopperSetting;
import me.selsarel.upgradeablehoppers.config.hopper.HopperType;
import me.selsarel.upgradeablehoppers.config.hopper.HopperLevel;
import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.file.yaml.lang.Messages;
import me.selsarel.upgradeablehoppers.core.file.yaml.section.item.ItemTemplate;
import me.selsarel.upgradeablehoppers.core.handler.hopper.BaseHopperHandler;
import me.selsarel.upgradeablehoppers.core.handler.hopper.info.HandlerInfo;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.hopper.type.HopperItem;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Hopper;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.Nullable;

public class CompostHopper extends BaseHopperHandler implements HopperItem {

    public CompostHopper(HandlerInfo typeInfo) {
        super(typeInfo, typeInfo.getOptions());
    }

    @Override
    public ItemStack createHopperItem(HopperType type, @Nullable UUID owner, Map<HopperSetting, HopperLevel> levels) {
        ItemTemplate template = Messages.getInstance().getItem("hopper");
        // The levels map must hold all four settings read here; a missing one makes get return
        // null, and the field access then throws.
        int transfer = levels.get(HopperSetting.TRANSFER_AMOUNT).value;
        int suction = levels.get(HopperSetting.SUCTION_RADIUS).value;
        int links = levels.get(HopperSetting.LINKS_AMOUNT).value;
        int distance = levels.get(HopperSetting.LINK_DISTANCE).value;

        // Placeholder and value arrays pair by position, so {owner} takes the first value. With no
        // owner, the configured "none" string is shown instead of a name.
        ItemStack item = template.build(null, new String[]{"{owner}", "{transfer}", "{suction}", "{links}", "{distance}", "{type}"},
                new String[]{owner == null ? Messages.getInstance().getString("none") : PluginCore.getInstance().getDummyPlayers().getName(owner),
                        String.valueOf(transfer), String.valueOf(suction), String.valueOf(links), String.valueOf(distance), type.displayName}, null, null);
        ItemMeta meta = item.getItemMeta();
        // Fails fast with a NullPointerException carrying this message if the built item has no
        // meta.
        PersistentDataContainer container = Objects.requireNonNull(meta, "item meta is null").getPersistentDataContainer();

        PluginConfig config = PluginConfig.getInstance();
        container.set(config.getKey(), PersistentDataType.INTEGER, 1);
        // The lore shows each level's value, while persistent data stores its index.
        container.set(config.createKey("t"), PersistentDataType.INTEGER, levels.get(HopperSetting.TRANSFER_AMOUNT).index);
        container.set(config.createKey("s"), PersistentDataType.INTEGER, levels.get(HopperSetting.SUCTION_RADIUS).index);
        container.set(config.createKey("l"), PersistentDataType.INTEGER, levels.get(HopperSetting.LINKS_AMOUNT).index);
        // Unowned items leave "o" absent.
        if (owner != null) {
            container.set(config.createKey("o"), PersistentDataType.STRING, owner.toString());
        }
        container.set(config.createKey("d"), PersistentDataType.INTEGER, levels.get(HopperSetting.LINK_DISTANCE).index);
        container.set(config.createKey("type"), PersistentDataType.STRING, type.name);
        container.set(config.createKey("levels"), levelsType, HopperImpl.settingsToJson(levels));
        // Writes the edited meta back; getItemMeta hands out a copy, so the container changes
        // would not reach the item without this.
        item.setItemMeta(meta);

        return item;
    }

    @Override
    public boolean acceptsItem(HopperImpl hopper, ItemStack item) {
        if (item.getType() != Material.BONE_MEAL) {
            return false;
        }

        // The cheap bone-meal check runs first, then the hopper's own filter, and only then is the
        // block above the base location inspected.
        return hopper.canTransfer(item) && hopper.getBaseLocation().getBlock().getRelative(BlockFace.UP).getType() == Material.COMPOSTER;
    }

    @Override
    public int getCooldown() {
        return 0;
    }

    @Override
    public boolean hasOwner(Hopper hopper) {
        return hopper.getPersistentDataContainer().has(PluginConfig.getInstance().createKey("o"), PersistentDataType.STRING);
    }

    @Override
    public void setOwner(Hopper hopper, UUID id) {
        hopper.getPersistentDataContainer().set(PluginConfig.getInstance().createKey("o"), PersistentDataType.STRING, id.toString());
        // Forces the modified block state back into the world so the owner entry is kept.
        hopper.update(true);
    }
}
