package me.selsarel.upgradeablehoppers.impl.framework.roles;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import me.selsarel.upgradeablehoppers.api.framework.roles.settings.ManagementSetting;
import me.selsarel.upgradeablehoppers.api.framework.roles.settings.RoleSetting;
import me.selsarel.upgradeablehoppers.api.framework.roles.settings.Setting;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Levels are keyed 0 to 3 and must stay unique, since byLevel keeps one Role per level; rank is a
 * separate ordering value.
 */
public enum Role {
    OWNER(0, 100), ADMIN(1, 99), MEMBER(2, 98), VISITOR(3, 0);
    private static final @NotNull Map<Integer, Role> byLevel = new HashMap<>();

    static {
        for (Role role : values()) {
            byLevel.put(role.level, role);
        }
    }

    private final int level;
    private final int rank;
    private String displayName;
    private String plainName;
    private Set<ManagementSetting> managementSettings = new HashSet<>();
    private Set<RoleSetting> roleSettings = new HashSet<>();

    Role(int level, int rank) {
        this.level = level;
        this.rank = rank;
        // Until setDisplayName is called, both names are the constant name, e.g. "ADMIN".
        this.displayName = this.toString();
        this.plainName = this.displayName;
    }

    public static @NotNull Role fromLevel(int level) {
        // Any unknown level, negative or above 3, falls back to MEMBER rather than null.
        return byLevel.getOrDefault(level, Role.MEMBER);
    }

    public void addManagementSetting(ManagementSetting setting) {
        this.managementSettings.add(setting);
    }

    public void addRoleSetting(RoleSetting setting) {
        this.roleSettings.add(setting);
    }

    /**
     * Check if the User is allowed to use this ManagementSetting.
     *
     * @param user     The user.
     * @param setting The ManagementSetting.
     * @return true if allowed.
     */
    public boolean canUse(Player user, ManagementSetting setting) {
        // Allowed if this role holds the setting, or if the player has the setting's bypass
        // permission whatever their role.
        return this.hasManagementSetting(setting) || user.hasPermission(setting.getBypassPermission());
    }

    /**
     * Check if the User is allowed to use this RoleSetting.
     *
     * @param user     The user.
     * @param setting The RoleSetting.
     * @return true if allowed.
     */
    public boolean canUse(Player user, RoleSetting setting) {
        return this.hasRoleSetting(setting) || user.hasPermission(setting.getBypassPermission());
    }

    /**
     * Get the Role at the next level.
     *
     * @return that Role, or null if it would be VISITOR.
     */
    @Nullable
    public Role next() {
        // OWNER gives ADMIN and ADMIN gives MEMBER; MEMBER gives null, because its next level is
        // VISITOR, and VISITOR gives null, because no level follows it.
        Role role = byLevel.get(this.getLevel() + 1);
        return role != Role.VISITOR ? role : null;
    }

    /**
     * Get the level of this Role as number.
     *
     * @return this Role as number.
     */
    public int getLevel() {
        return this.level;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(@NotNull String name) {
        // Spaces are dropped first, so "§aAd min" is stored as "§aAdmin" and its plain name is
        // "Admin".
        name = name.replace(" ", "");
        this.displayName = name;
        this.plainName = ChatColor.stripColor(name);
    }

    public String getPlainName() {
        return this.plainName;
    }

    public int getRank() {
        return this.rank;
    }

    /**
     * Get the Role at the previous level.
     *
     * @return that Role, or null if it would be OWNER.
     */
    @Nullable
    public Role previous() {
        // MEMBER gives ADMIN; ADMIN gives null, because its previous level is OWNER, and OWNER
        // gives null, because no level comes before it.
        Role role = byLevel.get(this.getLevel() - 1);
        return role != Role.OWNER ? role : null;
    }

    public boolean hasManagementSetting(ManagementSetting setting) {
        return this.managementSettings.contains(setting);
    }

    public boolean hasRoleSetting(RoleSetting setting) {
        return this.roleSettings.contains(setting);
    }

    public void setManagementSettings(@NotNull Set<? extends Setting> managementSettings) {
        // The given set is stored as is, so later addManagementSetting calls write into that same
        // set.
        this.managementSettings = (Set<ManagementSetting>) managementSettings;
    }

    public void setRoleSettings(@NotNull Set<? extends Setting> roleSettings) {
        this.roleSettings = (Set<RoleSetting>) roleSettings;
    }
}
