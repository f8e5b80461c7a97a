// Stand-in for the Bukkit API (org.bukkit.permissions.Permissible): only the members this project calls.
package org.bukkit.permissions;

public interface Permissible extends ServerOperator {
    boolean isPermissionSet(String name);

    boolean isPermissionSet(Permission perm);

    boolean hasPermission(String name);

    boolean hasPermission(Permission perm);

    java.util.Set<PermissionAttachmentInfo> getEffectivePermissions();
}
