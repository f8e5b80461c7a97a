/*
 * Supplies, as two arrays, the role settings and management settings that the roles configuration
 * may refer to.
 */
package me.selsarel.upgradeablehoppers.framework.roles;

import me.selsarel.upgradeablehoppers.api.framework.roles.settings.ManagementSetting;
import me.selsarel.upgradeablehoppers.api.framework.roles.settings.RoleSetting;

/**
 * Supplies the role permissions that the roles file may name.
 */
public interface SettingsProvider {

    RoleSetting[] getRoleSettings();

    ManagementSetting[] getManagementSettings();
}
