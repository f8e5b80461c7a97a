/*
 * Builds hopper items from the "hopper" language item template and stores the hopper's state in
 * the item's persistent data. createItem fills the template placeholders with the owner name, four
 * formatted levels and the type's display name. It then writes the marker key, each level index,
 * the owner, the type id and a JSON copy of all levels, which is what HopperItem.readItemData
 * reads back. acceptsItem lets a hopper take bone meal only when a composter sits directly above
 * it. Block ownership is kept as a UUID string under the "o" key of the hopper block's own data
 * container.
 */
package me.selsarel.upgradeablehoppers.hopper.type;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import me.selsarel.upgradeablehoppers.config.Settings;
import me.selsarel.upgradeablehoppers.config.hopper.HopperConfig;
import me.selsarel.upgradeablehoppers.config.hopper.UpgradeLevel;
import me.selsarel.upgradeablehoppers.config.hopper.UpgradeType;
import me.selsarel.upgradeablehoppers.lwJV.PluginCore;
import me.selsarel.upgradeablehoppers.core.language.file.item.template.ItemTemplate;
import me.selsarel.upgradeablehoppers.core.language.file.message.Messages;
import me.selsarel.upgradeablehoppers.core.registry.type.RegistryEntry;
import me.selsarel.upgradeablehoppers.core.registry.type.info.EntryInfo;
import me.selsarel.upgradeablehoppers.cache.BaseHopper;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Hopper;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.Nullable;

public class HopperItemType extends RegistryEntry implements HopperItem {

    public HopperItemType(EntryInfo info) {
        // Registers the entry under the id carried by its EntryInfo.
        super(info, info.getId());
    }

    @Override
    public ItemStack createItem(HopperConfig config, @Nullable UUID issuer, Map<UpgradeType, UpgradeLevel> levels) {
        ItemTemplate template = Messages.getInstance().getItem("hopper");

        // All four upgrade types must be present in the map; a missing one is null, and its format
        // call below then throws NullPointerException.
        UpgradeLevel transfer = levels.get(UpgradeType.TRANSFER_AMOUNT);
        UpgradeLevel radius = levels.get(UpgradeType.SUCTION_RADIUS);
        UpgradeLevel links = levels.get(UpgradeType.LINKS_AMOUNT);
        UpgradeLevel distance = levels.get(UpgradeType.LINK_DISTANCE);

        // The placeholder and value arrays are matched by position, so their order must stay in
        // step.
        ItemStack item = template.build(null, new String[]{
                        "{owner}",
                        "{transfer}",
                        "{suction}",
                        "{links}",
                        "{distance}",
                        "{type}"

                }, new String[]{
                issuer == null ? Messages.getInstance().getString("none") : PluginCore.getInstance().getDummyPlayers().getName(issuer),
                transfer.format(null),
                radius.format(null),
                links.format(null),
                distance.format(null),
                config.displayName

        }, null, null);

        ItemMeta meta = item.getItemMeta();
        // Fails with the given message if the template item has no meta.
        PersistentDataContainer container = Objects.requireNonNull(meta, "item meta is null").getPersistentDataContainer();
        Settings settings = Settings.getInstance();

        // The value 1 is only a marker; readers test for the key's presence.
        container.set(settings.getHopperKey(), PersistentDataType.INTEGER, 1);
        // The level index is stored, not the level's value; readItemData turns it back into a
        // level with config.getLevel.
        container.set(settings.getKey("t"), PersistentDataType.INTEGER, transfer.level); // transfer amount
        container.set(settings.getKey("s"), PersistentDataType.INTEGER, radius.level); // suction radius
        container.set(settings.getKey("l"), PersistentDataType.INTEGER, links.level); // links amount

        // With no issuer the owner key is left out, and readItemData then falls back to the
        // default UUID.
        if (issuer != null) {
            container.set(settings.getKey("o"), PersistentDataType.STRING, issuer.toString());
        }

        container.set(settings.getKey("d"), PersistentDataType.INTEGER, distance.level); // link distance
        container.set(settings.getKey("type"), PersistentDataType.STRING, config.id); // hopper type
        // The JSON map is written alongside the single keys, and readers prefer it whenever it is
        // present.
        container.set(settings.getKey("levels"), jsonType, BaseHopper.writeLevels(levels));
        // getItemMeta returns a copy, so the written data reaches the item only through this call.
        item.setItemMeta(meta);
        return item;
    }

    @Override
    public boolean acceptsItem(BaseHopper hopper, ItemStack item) {
        // Only bone meal is accepted, and only when the hopper can take it and a composter is
        // directly above.
        if (item.getType() != Material.BONE_MEAL) {
            return false;
        }

        return hopper.canTransfer(item) && hopper.getLocation().getBlock().getRelative(BlockFace.UP).getType() == Material.COMPOSTER;
    }

    @Override
    public int getCooldown() {
        // No cooldown between transfers for this type.
        return 0;
    }

    @Override
    public boolean hasOwner(Hopper hopper) {
        return hopper.getPersistentDataContainer().has(Settings.getInstance().getKey("o"), PersistentDataType.STRING);
    }

    @Override
    public void setOwner(Hopper hopper, UUID owner) {
        hopper.getPersistentDataContainer().set(Settings.getInstance().getKey("o"), PersistentDataType.STRING, owner.toString()); // owner
        // The hopper is a block state snapshot; update(true) writes the new owner back to the
        // world.
        hopper.update(true);
    }

}
