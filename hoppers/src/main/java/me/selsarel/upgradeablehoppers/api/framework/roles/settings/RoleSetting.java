/*
 * A role setting about hopper actions, with a bypass permission and a message key.
 */
package me.selsarel.upgradeablehoppers.api.framework.roles.settings;

/**
 * What a role may do with a hopper.
 */
public interface RoleSetting extends Setting {

    String getBypassPermission();

    String getMessageKey();
}
