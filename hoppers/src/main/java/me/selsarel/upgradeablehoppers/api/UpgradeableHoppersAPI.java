/*
 * Lets other plug-ins look up and create upgradeable hoppers: a player's hopper record, the hopper
 * at a location, the item stacker hook, and hopper registration. Only registerHopper returns a
 * future, so its hopper arrives later, not when the call returns.
 */
package me.selsarel.upgradeablehoppers.api;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import me.selsarel.upgradeablehoppers.api.hopper.Hopper;
import me.selsarel.upgradeablehoppers.api.player.HopperPlayer;
import me.selsarel.upgradeablehoppers.api.stacking.ItemStackerProvider;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Service other plug-ins use to read and register upgradeable hoppers.
 */
public interface UpgradeableHoppersAPI {

    HopperPlayer getHopperPlayer(@NotNull Player player);

    /**
     * The annotation allows a null result, so callers must check before use.
     */
    @Nullable
    Hopper getHopper(@NotNull Location location);

    /**
     * Sets the provider used to read dropped items that a stacker plug-in merged.
     */
    void setItemStackerProvider(@NotNull ItemStackerProvider provider);

    /**
     * The type argument may be null; the owner, block and calling plug-in may not.
     */
    @NotNull
    CompletableFuture<Hopper> registerHopper(@NotNull Plugin plugin, @Nullable String type, @NotNull Block block, @NotNull UUID owner);
}
