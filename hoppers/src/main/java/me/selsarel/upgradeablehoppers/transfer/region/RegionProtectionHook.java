/*
 * Decides whether a hopper owner may act at a location by asking a list of protection hooks. The
 * hooks are either passed in or found lazily among enabled region plug-ins, which currently covers
 * Lands. They are cached until reload clears them. The last constructed instance is reachable
 * through a static accessor.
 */
package me.selsarel.upgradeablehoppers.transfer.region;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import me.selsarel.lands.api.LandsIntegration;
import me.selsarel.lands.api.land.Land;
import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.framework.protection.hook.ProtectionHook;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks the installed region plug-ins whether a hopper owner may act at a place.
 */
public class RegionProtectionHook {

    /**
     * Overwritten by every constructor call, so getInstance returns the most recently built hook.
     */
    private static RegionProtectionHook instance;

    private final UpgradeableHoppers plugin;
    private final @Nullable List<ProtectionHook> givenHooks;
    private final boolean allowRegionMembers;
    private volatile @Nullable List<ProtectionHook> hooks;

    /**
     * With hooks null, the region plug-ins are looked for on first use, because they are enabled
     * after this plug-in loads.
     */
    public RegionProtectionHook(UpgradeableHoppers plugin, @Nullable Collection<? extends ProtectionHook> hooks, boolean allowRegionMembers) {
        this.plugin = plugin;
        // Copying the given hooks means later changes to the caller's collection have no effect
        // here.
        this.givenHooks = hooks == null ? null : new ArrayList<>(hooks);
        this.allowRegionMembers = allowRegionMembers;
        instance = this;
    }

    public static RegionProtectionHook getInstance() {
        return instance;
    }

    @NotNull
    public Collection<ProtectionHook> getHooks() {
        // The volatile field is read once into a local, so a concurrent reload cannot make this
        // call return null.
        List<ProtectionHook> current = this.hooks;
        if (current == null) {
            // Hooks given to the constructor are always reused. Only the looked-up case actually
            // searches again after reload.
            current = this.givenHooks != null ? this.givenHooks : findHooks();
            this.hooks = current;
        }

        return current;
    }

    /**
     * Drops the region plug-ins found so far, so the next use looks for them again.
     */
    public void reload() {
        this.hooks = null;
    }

    /**
     * Removal and pickup currently apply the same check.
     */
    public boolean canRemove(@Nullable UUID owner, @NotNull Location location, boolean allowUnowned, boolean requireAll) {
        return isAllowed(owner, location, allowUnowned, requireAll);
    }

    public boolean canPickup(@Nullable UUID owner, @NotNull Location location, boolean allowUnowned, boolean requireAll) {
        return isAllowed(owner, location, allowUnowned, requireAll);
    }

    /**
     * A hopper without owner gets allowUnowned. Otherwise every hook must allow it with
     * requireAll, or any one hook without.
     */
    private boolean isAllowed(@Nullable UUID owner, @NotNull Location location, boolean allowUnowned, boolean requireAll) {
        if (owner == null) {
            return allowUnowned;
        }

        Collection<ProtectionHook> current = getHooks();
        // With no region plug-in present, every owned hopper is allowed.
        if (current.isEmpty()) {
            return true;
        }

        for (ProtectionHook hook : current) {
            // Example with requireAll true and hooks [allow, deny]: the deny differs, so the
            // result is false. With requireAll false and hooks [deny, allow]: the allow differs,
            // so the result is true. If no hook differs, requireAll itself is returned.
            if (hook.allows(owner, location) != requireAll) {
                return !requireAll;
            }
        }

        return requireAll;
    }

    private List<ProtectionHook> findHooks() {
        List<ProtectionHook> found = new ArrayList<>();
        if (Bukkit.getPluginManager().isPluginEnabled("Lands")) {
            // The method reference acts as the ProtectionHook, so the Lands check captures this
            // instance's allowRegionMembers.
            found.add(this::isAllowedByLands);
            PluginCore.logInfo("[Integrations] Added region protection support: Lands");
        }

        return found;
    }

    /**
     * Outside every land anyone may act. Inside one, its owner may, and with allowRegionMembers
     * also the players it trusts.
     */
    private boolean isAllowedByLands(UUID player, Location location) {
        // Shifting right by 4 turns block coordinates into chunk coordinates and floors negatives
        // correctly. For example, block x -17 gives chunk -2.
        Land land = LandsIntegration.of(this.plugin).getLandByChunk(location.getWorld(), location.getBlockX() >> 4, location.getBlockZ() >> 4);
        if (land == null) {
            return true;
        }

        // A player who owns the land is allowed even when allowRegionMembers is false.
        return player.equals(land.getOwnerUID()) || (this.allowRegionMembers && land.isTrusted(player));
    }
}
