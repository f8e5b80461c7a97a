package me.selsarel.upgradeablehoppers.core.integration.protection.chestprotect;

/**
 * In place while no chest protection plug-in has hooked in.
 */
public class DefaultChestProtectHook implements ChestProtectHook {
}
