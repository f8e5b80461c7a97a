/*
 * Keeps a map from player UUID to Role, and treats any player missing from the map as a visitor.
 * The constructors that take a map store it as given, so the caller and this object share the same
 * map. Permission checks look up the player's role, ask it whether a setting may be used, and can
 * send the player a message naming the owner, the bypass permission and the setting. toJson writes
 * each entry as "uuid:level", and fromJson reads that form back; it also accepts a role name after
 * the colon.
 */
package me.selsarel.upgradeablehoppers.framework.roles;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.language.MessageManager;
import me.selsarel.upgradeablehoppers.framework.common.Common;
import me.selsarel.upgradeablehoppers.core.util.TextKit;
import me.selsarel.upgradeablehoppers.impl.framework.roles.Role;
import me.selsarel.upgradeablehoppers.api.framework.exceptions.OwnerUntrustException;
import me.selsarel.upgradeablehoppers.api.framework.roles.settings.ManagementSetting;
import me.selsarel.upgradeablehoppers.api.framework.roles.settings.RoleSetting;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TrustedMembers {
    protected final Map<UUID, Role> roles;

    public TrustedMembers() {
        this.roles = new HashMap<>();
    }

    public TrustedMembers(UUID owner) {
        this();
        roles.put(owner, Role.OWNER);
    }

    /**
     * The owner is added only when the given map is empty and an owner is known. A non-empty map
     * keeps exactly the roles it already has, even if none of them is OWNER.
     */
    protected TrustedMembers(@Nullable UUID owner, @NotNull Map<UUID, Role> members) {
        this.roles = members;

        if (members.isEmpty() && owner != null) {
            roles.put(owner, Role.OWNER);
        }
    }

    public TrustedMembers(Map<UUID, Role> roles) {
        this.roles = roles;
    }

    /**
     * Returns the first OWNER key in the map's iteration order, or Common.NO_OWNER if there is
     * none. If several entries hold OWNER, which one is returned depends on that order.
     */
    public static @NotNull UUID findOwner(Map<UUID, Role> roles) {
        for (Map.Entry<UUID, Role> entry : roles.entrySet()) {
            if (entry.getValue() == Role.OWNER) return entry.getKey();
        }

        return Common.NO_OWNER;
    }

    public static @NotNull Map<UUID, Role> fromJson(JsonArray array) {
        Map<UUID, Role> roles = new HashMap<>();
        if (array != null) {
            for (JsonElement element : array) {
                // Each element must be a JSON string such as "uuid:2", which splits into a UUID
                // and either a numeric level or a role name.
                String str = element.getAsString();

                String[] split = str.split(":");
                // Only the role parsing is guarded, so a malformed UUID throws out of the method
                // and stops the whole parse.
                UUID member = UUID.fromString(split[0]);
                Role role;

                try {
                    role = Role.fromLevel(Integer.parseInt(split[1]));
                } catch (NumberFormatException e) {
                    // fall back to the role name
                    try {
                        // The role name is turned into enum form by TextKit.toEnumName. An unknown
                        // name is logged and that entry is skipped, while the other entries still
                        // load.
                        role = Role.valueOf(TextKit.toEnumName(split[1]));
                    } catch (IllegalArgumentException er) {
                        er.printStackTrace();
                        continue;
                    }
                }

                // If a UUID appears twice, the later entry replaces the earlier one.
                roles.put(member, role);
            }
        }

        return roles;
    }

    public boolean hasRoleSetting(UUID player, RoleSetting setting) {
        return getRole(player).hasRoleSetting(setting);
    }

    public boolean checkRoleSetting(Player player, RoleSetting setting, boolean message) {
        final Role role = getRole(player.getUniqueId());

        if (role.canUse(player, setting)) {
            return true;

        } else {
            if (message) {
                // {player} is filled with the owner's name, {bypass} with the setting's bypass
                // permission, and {flag} with the setting's toString.
                MessageManager.forPlayer(player).send(setting.getMessageKey(), new String[]{"{player}", "{bypass}", "{flag}"}, new String[]{getOwnerName(), setting.getBypassPermission(), setting.toString()});
            }

            return false;
        }
    }

    public boolean canManage(Player player, Role other) {
        return hasPriority(player, getRole(player.getUniqueId()), other);
    }

    public boolean hasPriority(Player player, Role role, Role other) {
        // A strictly higher rank wins, so equal ranks (3 vs 3) give false. Without the higher
        // rank, the "<serverName>.admin.priority" permission grants priority over any role except
        // OWNER.
        return role.getRank() > other.getRank() || (player.hasPermission(PluginCore.getInstance().getServerName() + ".admin.priority") && other != Role.OWNER);
    }

    public boolean hasManagementSetting(UUID player, ManagementSetting setting) {
        return getRole(player).hasManagementSetting(setting);
    }

    public boolean checkManagementSetting(Player player, ManagementSetting setting, boolean message) {
        final Role role = getRole(player.getUniqueId());

        if (role.canUse(player, setting)) {
            return true;

        } else {
            if (message) {
                MessageManager.forPlayer(player).send(setting.getMessageKey(), new String[]{"{player}", "{bypass}", "{flag}"}, new String[]{getOwnerName(), setting.getBypassPermission(), setting.toString()});
            }

            return false;
        }
    }

    public @NotNull UUID getOwner() {
        for (Map.Entry<UUID, Role> entry : roles.entrySet()) {
            if (entry.getValue() == Role.OWNER) return entry.getKey();
        }

        return Common.NO_OWNER;
    }

    public void setOwner(UUID uuid) {
        try {
            // When there is no owner this removes Common.NO_OWNER instead. Any earlier owner entry
            // is dropped entirely, not demoted.
            roles.remove(getOwner());
        } catch (IllegalArgumentException ignored) {

        }

        // The new owner's previous role, if it had one, is overwritten.
        roles.put(uuid, Role.OWNER);
    }

    public String getOwnerName() {
        return PluginCore.getInstance().getDummyPlayers().getName(getOwner());
    }

    public @NotNull Role getRole(UUID player) {
        return roles.getOrDefault(player, Role.VISITOR);
    }

    public @NotNull Collection<UUID> getMembers() {
        // This is the map's live key view, so removing from it also removes that member's role.
        return roles.keySet();
    }

    public boolean isOwner(@NotNull UUID player) {
        return getRole(player) == Role.OWNER;
    }

    public boolean isTrusted(@NotNull UUID member) {
        return roles.containsKey(member);
    }

    public void setRole(@NotNull UUID player, Role role) {
        // Ownership changes go through setOwner and new members through addMember. setRole only
        // changes the role of an existing non-owner entry.
        if (role == Role.OWNER) {
            throw new IllegalArgumentException("Can't set owner role for a member.");
        }

        if (!isTrusted(player)) {
            throw new IllegalArgumentException("Can't set role for untrusted player.");
        }

        roles.put(player, role);
    }

    public boolean addMember(UUID uuid) {
        // Returns true only if the UUID had no entry. An existing entry is still replaced with
        // MEMBER, and that includes an owner's.
        return roles.put(uuid, Role.MEMBER) == null;
    }

    public int size() {
        return roles.size();
    }

    public @NotNull JsonArray toJson() {
        JsonArray array = new JsonArray();

        for (Map.Entry<UUID, Role> entry : roles.entrySet()) {
            // The numeric level is written, which is the first form fromJson tries to read.
            array.add(entry.getKey().toString() + ":" + entry.getValue().getLevel());
        }

        return array;
    }

    public boolean untrust(UUID uuid) {
        if (getRole(uuid) == Role.OWNER) {
            throw new OwnerUntrustException("Can't untrust the owner: " + toString());
        }

        // Returns false when the UUID was not trusted, so nothing was removed.
        return this.roles.remove(uuid) != null;
    }
}
