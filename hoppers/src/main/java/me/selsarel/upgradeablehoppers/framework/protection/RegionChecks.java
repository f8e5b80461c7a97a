/*
 * Answers, through a single shared instance, whether a player may act at a location by handing the
 * question to the registered region protection hooks.
 */
package me.selsarel.upgradeablehoppers.framework.protection;

import me.selsarel.upgradeablehoppers.transfer.region.RegionProtectionHook;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Asks the installed region plug-ins whether a player may build at a place.
 */
public final class RegionChecks {

    private static final RegionChecks instance = new RegionChecks();

    private RegionChecks() {
    }

    public static RegionChecks getInstance() {
        return instance;
    }

    /**
     * True when every installed region hook allows the player there. Without hooks this is false,
     * so the caller falls back to ownership and permissions.
     */
    public boolean isAllowed(Player player, Location location, Material type) {
        RegionProtectionHook hooks = RegionProtectionHook.getInstance();

        // A missing hook registry or an empty hook list gives false before canRemove is reached.
        // canRemove receives the player's UUID with the flags false and true.
        return hooks != null && !hooks.getHooks().isEmpty() && hooks.canRemove(player.getUniqueId(), location, false, true);
    }
}
