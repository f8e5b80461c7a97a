/*
 * Imports hoppers from the EpicHoppers plugin into this plugin's storage. importData walks every
 * EpicHoppers hopper and turns each usable one into a HopperImpl of the "normal" type. It saves
 * that hopper through the HopperManager and attaches it to its owner's player data. loadPlayerData
 * creates that player data as PlayerHoppers, and savePlayerData writes it back through the same
 * database. Each hopper is handled in its own try block, so a failure is logged and the remaining
 * hoppers still import.
 */
package me.selsarel.upgradeablehoppers.importer;

import com.songoda.epichoppers.EpicHoppers;
import com.songoda.epichoppers.hopper.Hopper;
import com.songoda.epichoppers.hopper.levels.Level;

import java.util.Map;
import java.util.UUID;

import me.selsarel.upgradeablehoppers.cache.WorldHopperCache;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.impl.importer.DataImporter;
import me.selsarel.upgradeablehoppers.core.player.HopperPlayer;
import me.selsarel.upgradeablehoppers.player.PlayerHoppers;
import me.selsarel.upgradeablehoppers.hopper2.HopperManager;
import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.config.hopper.HopperSetting;
import me.selsarel.upgradeablehoppers.config.hopper.HopperType;

import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public class EpicHoppersImporter extends DataImporter {

    public EpicHoppersImporter(Plugin plugin, CommandSender sender) {
        super(plugin, sender);
    }
    @Override
    protected void importData() {
        HopperManager manager = UpgradeableHoppers.getInstance().getDatabase();
        // Every imported hopper gets this type, and the settings below are looked up as levels of
        // it.
        HopperType normal = UpgradeableHoppers.getInstance().getHoppersConfig().getHopperType("normal");

        for (Map.Entry<?, Hopper> entry : EpicHoppers.getInstance().getHopperManager().getHoppers().entrySet()) {
            try {
                Hopper hopper = entry.getValue();

                WorldHopperCache worldCache = manager.getWorldHoppers(hopper.getWorld());

                // Hoppers in worlds that have no world cache are skipped with a warning instead of
                // failing the import.
                if (worldCache == null) {
                    PluginCore.logWarning("Can't import hopper, because world is not a upgradeable hoppers world (config): " + hopper.getId());
                    continue;
                }

                // The owner falls back from the player who placed it to the last player who opened
                // it; with neither, the hopper is skipped without a log line.
                UUID uuid = hopper.getPlacedBy();

                if (uuid == null) {
                    uuid = hopper.getLastPlayerOpened();

                    if (uuid == null) {
                        continue;
                    }
                }

                HopperImpl importedHopper = new HopperImpl(normal, worldCache, hopper.getX(), hopper.getY(), hopper.getZ(), uuid);
                Level level = hopper.getLevel();
                // Each EpicHoppers level value (link count, range, transfer amount) is mapped to
                // the matching level of the normal type's setting.
                importedHopper.addSetting(normal.getLevelAtValue(HopperSetting.LINKS_AMOUNT, level.getLinkAmount()));
                importedHopper.addSetting(normal.getLevelAtValue(HopperSetting.LINK_DISTANCE, level.getRange()));
                importedHopper.addSetting(normal.getLevelAtValue(HopperSetting.TRANSFER_AMOUNT, level.getAmount()));

                manager.saveHopper(importedHopper);
                ((PlayerHoppers) getPlayerData(uuid)).addHopper(importedHopper);
                PluginCore.logInfo("Successfully imported hopper: " + hopper.getId());
            } catch (Throwable e) {
                PluginCore.logError("Failed to import hopper: " + entry.getValue().getId(), e);
            }
        }
    }

    @Override
    protected HopperPlayer loadPlayerData(UUID uuid) {
        return new PlayerHoppers(uuid);
    }

    @Override
    protected void saveWorldData(World world) {
    }

    @Override
    protected void savePlayerData(HopperPlayer playerData) {
        // The cast expects the player data to be a PlayerHoppers, which is what loadPlayerData
        // creates.
        UpgradeableHoppers.getInstance().getDatabase().savePlayer((PlayerHoppers) playerData);
    }
}
