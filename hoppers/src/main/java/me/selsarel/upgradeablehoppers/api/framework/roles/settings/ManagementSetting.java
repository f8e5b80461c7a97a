/*
 * A role setting about managing others, with a bypass permission and a message key.
 */
package me.selsarel.upgradeablehoppers.api.framework.roles.settings;

/**
 * Whom a role may manage.
 */
public interface ManagementSetting extends Setting {

    String getBypassPermission();

    String getMessageKey();
}
