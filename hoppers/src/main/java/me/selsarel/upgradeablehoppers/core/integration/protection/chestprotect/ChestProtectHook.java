package me.selsarel.upgradeablehoppers.core.integration.protection.chestprotect;

/**
 * Where the core reaches a chest protection plug-in.
 */
public interface ChestProtectHook {
}
