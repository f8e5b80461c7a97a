/*
 * Handles a hopper variant that takes in only bone meal, and only when the block above it is a
 * composter. createHopperItem renders the "hopper" template with the level values and owner name,
 * then tags the item's persistent data with a marker, the level indices, the owner, the type name
 * and a JSON form of the levels. For a placed hopper, hasOwner and setOwner read and write the "o"
 * string key on the block's container.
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

public class CompostHopperBase extends BaseHopperHandler implements HopperItem {

    public CompostHopperBase(HandlerInfo typeInfo) {
        super(typeInfo, typeInfo.getOptions());
    }

    @Override
    public ItemStack createHopperItem(HopperType type, @Nullable UUID owner, Map<HopperSetting, HopperLevel> levels) {
        ItemTemplate template = Messages.getInstance().getItem("hopper");
        // Each of the four settings must be present in levels, or the .value access throws on a
        // null entry.
        int transfer = levels.get(HopperSetting.TRANSFER_AMOUNT).value;
        int suction = levels.get(HopperSetting.SUCTION_RADIUS).value;
        int links = levels.get(HopperSetting.LINKS_AMOUNT).value;
        int distance = levels.get(HopperSetting.LINK_DISTANCE).value;

        // The i-th placeholder is replaced by the i-th value. A null owner shows the configured
        // "none" text, otherwise the name resolved for that UUID.
        ItemStack item = template.build(null, new String[]{"{owner}", "{transfer}", "{suction}", "{links}", "{distance}", "{type}"},
                new String[]{owner == null ? Messages.getInstance().getString("none") : PluginCore.getInstance().getDummyPlayers().getName(owner),
                        String.valueOf(transfer), String.valueOf(suction), String.valueOf(links), String.valueOf(distance), type.displayName}, null, null);
        ItemMeta meta = item.getItemMeta();
        // Throws with the given message if the item has no meta to hold the persistent data.
        PersistentDataContainer container = Objects.requireNonNull(meta, "item meta is null").getPersistentDataContainer();

        PluginConfig config = PluginConfig.getInstance();
        // A constant 1 under the plugin's main key marks the item as one of these hoppers.
        container.set(config.getKey(), PersistentDataType.INTEGER, 1);
        // Indices, not values, are stored; the values only appear in the rendered text.
        container.set(config.createKey("t"), PersistentDataType.INTEGER, levels.get(HopperSetting.TRANSFER_AMOUNT).index);
        container.set(config.createKey("s"), PersistentDataType.INTEGER, levels.get(HopperSetting.SUCTION_RADIUS).index);
        container.set(config.createKey("l"), PersistentDataType.INTEGER, levels.get(HopperSetting.LINKS_AMOUNT).index);
        // "o" is written only for an owned item.
        if (owner != null) {
            container.set(config.createKey("o"), PersistentDataType.STRING, owner.toString());
        }
        container.set(config.createKey("d"), PersistentDataType.INTEGER, levels.get(HopperSetting.LINK_DISTANCE).index);
        container.set(config.createKey("type"), PersistentDataType.STRING, type.name);
        container.set(config.createKey("levels"), levelsType, HopperImpl.settingsToJson(levels));
        // Required because the meta edits are made on a copy that must be set back on the item.
        item.setItemMeta(meta);

        return item;
    }

    @Override
    public boolean acceptsItem(HopperImpl hopper, ItemStack item) {
        if (item.getType() != Material.BONE_MEAL) {
            return false;
        }

        // Accepts only bone meal that the hopper's own filter allows, with a composter directly
        // above the base location.
        return hopper.canTransfer(item) && hopper.getBaseLocation().getBlock().getRelative(BlockFace.UP).getType() == Material.COMPOSTER;
    }

    @Override
    public int getCooldown() {
        // Zero means no wait between actions for this handler.
        return 0;
    }

    @Override
    public boolean hasOwner(Hopper hopper) {
        return hopper.getPersistentDataContainer().has(PluginConfig.getInstance().createKey("o"), PersistentDataType.STRING);
    }

    @Override
    public void setOwner(Hopper hopper, UUID id) {
        hopper.getPersistentDataContainer().set(PluginConfig.getInstance().createKey("o"), PersistentDataType.STRING, id.toString());
        // update(true) applies the container change to the block in the world even if the block
        // has changed since the state was taken.
        hopper.update(true);
    }
}
