/*
 * Applies the "roles" config section to the Role enum constants: for each listed role it sets the
 * enabled role settings, the management settings and a coloured display name. The settings
 * provider from PluginCore supplies both setting arrays, which together form the pool of valid
 * flag names; if the provider is null, nothing is applied. Roles not listed in the file are left
 * as they were.
 */
package me.selsarel.upgradeablehoppers.core.config.roles;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.config.ConfigFile;
import me.selsarel.upgradeablehoppers.core.config.LoadPriority;
import me.selsarel.upgradeablehoppers.core.util.TextKit;
import me.selsarel.upgradeablehoppers.framework.roles.SettingsProvider;
import me.selsarel.upgradeablehoppers.impl.framework.roles.Role;
import me.selsarel.upgradeablehoppers.api.framework.roles.settings.ManagementSetting;
import me.selsarel.upgradeablehoppers.api.framework.roles.settings.RoleSetting;
import me.selsarel.upgradeablehoppers.api.framework.roles.settings.Setting;

import org.apache.commons.lang.WordUtils;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class RolesConfig extends ConfigFile {
    public RolesConfig() {
        // Calls initialize() straight after registering the config under the name "roles".
        super(PluginCore.getInstance().getPlugin(), "roles");
        initialize();
    }

    @Override
    public LoadPriority getLoadPriority() {
        return LoadPriority.NORMAL;
    }

    @Override
    public void addDefaults(ImmutableMap.Builder<String, Object> builder) {

    }

    @Override
    protected void loadRoles(FileConfiguration config) {
        SettingsProvider settingsProvider = PluginCore.getInstance().getSettingsProvider();
        if (settingsProvider == null) {
            PluginCore.logError("SimpleWrapper not initialized for simple roles.", null);
            return;
        }

        RoleSetting[] roleSettings = settingsProvider.getRoleSettings();
        ManagementSetting[] managementSettings = settingsProvider.getManagementSettings();

        // The pool holds only these two arrays, so any match that is not a RoleSetting is a
        // ManagementSetting, which the cast below relies on.
        Collection<Setting> allSettings = new ArrayList<>();
        allSettings.addAll(Arrays.asList(roleSettings));
        allSettings.addAll(Arrays.asList(managementSettings));

        ConfigurationSection section = config.getConfigurationSection("roles");
        if (section != null) {
            for (String key : section.getKeys(false)) {
                Role role;
                try {
                    // Keys are matched against enum names after upper-casing, e.g. "member"
                    // becomes MEMBER; a key with no matching constant is warned about and skipped.
                    role = Role.valueOf(TextKit.toUpperCase(key));
                } catch (IllegalArgumentException e) {
                    log(Level.WARNING, "Invalid role name: " + key);
                    continue;
                }

                ConfigurationSection roleSection = section.getConfigurationSection(key);
                if (roleSection != null) {
                    Set<RoleSetting> enabledRoleSettings = new HashSet<>();
                    Set<ManagementSetting> enabledManagementSettings = new HashSet<>();

                    // A plain string "all", in any case, enables every setting of both kinds; any
                    // other single string leaves both sets empty.
                    Object flags = roleSection.get("flags");
                    if (flags instanceof String) {
                        if (((String) flags).equalsIgnoreCase("all")) {
                            enabledRoleSettings.addAll(Arrays.asList(roleSettings));
                            enabledManagementSettings.addAll(Arrays.asList(managementSettings));
                        }
                    } else {
                        // Otherwise flags are read as a list: each name is matched
                        // case-insensitively, the first match in the pool wins, unknown names are
                        // warned about and dropped, and repeats collapse in the sets.
                        List<String> flagList = roleSection.getStringList("flags");

                        for (String flagName : flagList) {
                            Setting setting = null;
                            for (Setting candidate : allSettings) {
                                if (candidate.getName().equalsIgnoreCase(flagName)) {
                                    setting = candidate;
                                    break;
                                }
                            }

                            if (setting == null) {
                                log(Level.WARNING, "Invalid flag name: " + flagName);
                            } else {
                                if (setting instanceof RoleSetting) {
                                    enabledRoleSettings.add((RoleSetting) setting);
                                } else {
                                    enabledManagementSettings.add((ManagementSetting) setting);
                                }
                            }
                        }
                    }

                    // The sets replace the role's previous settings outright, so a role section
                    // without matching flags ends up with no settings.
                    role.setRoleSettings(enabledRoleSettings);
                    role.setManagementSettings(enabledManagementSettings);

                    // Without a "name" entry, the role's string form is capitalised, e.g. OWNER
                    // becomes Owner, before colour codes are applied.
                    String name = roleSection.getString("name", WordUtils.capitalizeFully(role.toString()));
                    assert name != null;
                    role.setDisplayName(TextKit.colorize(name));
                }
            }
        }
    }


}
