/*
 * Base for importing another plugin's data. importAsync announces the start and hands runImport to
 * another thread, where the subclass's importData fills in the data and saveAll then writes it
 * out. Subclasses supply the four abstract steps. Player records are shared through the playerData
 * cache, which getPlayerData fills on demand and saveAll later writes back.
 */
package me.selsarel.upgradeablehoppers.impl.importer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.importer.Importer;
import me.selsarel.upgradeablehoppers.core.message.MessageRegistry;
import me.selsarel.upgradeablehoppers.core.player.HopperPlayer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

public abstract class DataImporter implements Importer {
    private static final String resourceId = "%%__POLYMART__%%";
    protected final Plugin plugin;
    protected final CommandSender sender;
    protected Map<UUID, HopperPlayer> playerData = new HashMap<>();

    public DataImporter(Plugin plugin, CommandSender sender) {
        this.plugin = plugin;
        this.sender = sender;
    }

    /**
     * Parses the resourceId constant as a decimal integer and falls back to 0 whenever it is not
     * one, so callers always get a number.
     */
    public static int parseResourceId() {
        try {
            return Integer.parseInt(resourceId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getPluginName() {
        return this.plugin.getName();
    }

    /**
     * The first request for a UUID loads it through the subclass and caches it. Later requests
     * return that cached object, so changes made during importData reach saveAll.
     */
    @NotNull
    public HopperPlayer getPlayerData(UUID uniqueId) {
        HopperPlayer playerData = this.playerData.get(uniqueId);

        if (playerData == null) {
            playerData = this.loadPlayerData(uniqueId);
            this.playerData.put(uniqueId, playerData);
        }

        return playerData;
    }

    /**
     * True only once the UUID has been cached, for example by an earlier getPlayerData call.
     */
    public boolean hasPlayerData(UUID uniqueId) {
        return this.playerData.containsKey(uniqueId);
    }

    public CompletableFuture<Void> importAsync() {
        MessageRegistry.get().send(sender, ChatColor.GRAY + "Processing import from plugin " + this.getPluginName() + ".");
        // runAsync uses the common fork-join pool. exceptionally logs any failure and completes
        // with null, so the returned future completes normally even then, and the finish message
        // is not sent.
        return CompletableFuture.runAsync(this::runImport).exceptionally(e -> {
            PluginCore.error("Failed to import data from 3rd party plugin: " + this.getPluginName(), e);
            return null;
        });
    }

    protected abstract void importData();

    protected abstract HopperPlayer loadPlayerData(UUID uniqueId);

    /**
     * Importing must finish before saving, and the restart message is sent only if both steps
     * return without throwing.
     */
    protected void runImport() {
        this.importData();
        this.saveAll();
        MessageRegistry.get().send(this.sender, "Data import from plugin " + this.getPluginName() + " has been finished. Please restart your server now!");
    }

    protected abstract void savePlayerData(HopperPlayer playerData);

    protected abstract void saveWorldData(World world);

    /**
     * Each loaded world is saved first, one call per world, and then every cached player record.
     */
    private void saveAll() {
        PluginCore.logSeparator();
        PluginCore.info("Saving new data.");

        for (World world : Bukkit.getWorlds()) {
            PluginCore.logSeparator();
            PluginCore.info("Saving converted data for world: " + world.getName());
            this.saveWorldData(world);
        }

        PluginCore.logSeparator();
        PluginCore.info("Saving new player data.");
        this.playerData.values().forEach(playerData -> {
            PluginCore.logSeparator();
            PluginCore.info("Saving player: " + playerData.getUniqueId().toString());
            this.savePlayerData(playerData);
        });
    }
}
