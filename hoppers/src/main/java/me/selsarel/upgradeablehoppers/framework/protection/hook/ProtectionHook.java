/*
 * Gives one region plugin's yes-or-no answer for a player's UUID at a location.
 */
package me.selsarel.upgradeablehoppers.framework.protection.hook;

import java.util.UUID;

import org.bukkit.Location;

/**
 * One region plug-in's check.
 */
public interface ProtectionHook {

    boolean allows(UUID player, Location location);
}
