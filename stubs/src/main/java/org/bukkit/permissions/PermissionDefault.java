// Stand-in for the Bukkit API (org.bukkit.permissions.PermissionDefault): who holds a permission nobody set.
package org.bukkit.permissions;

import java.util.Locale;

public enum PermissionDefault {
    TRUE("true"),
    FALSE("false"),
    OP("op", "isop", "operator", "isoperator", "admin", "isadmin"),
    NOT_OP("!op", "notop", "!operator", "notoperator", "!admin", "notadmin");

    private final String[] names;

    PermissionDefault(String... names) {
        this.names = names;
    }

    public boolean getValue(boolean op) {
        switch (this) {
            case TRUE:
                return true;
            case OP:
                return op;
            case NOT_OP:
                return !op;
            default:
                return false;
        }
    }

    public static PermissionDefault getByName(String name) {
        String wanted = name.toLowerCase(Locale.ENGLISH).replaceAll("[^a-z!]", "");
        for (PermissionDefault value : values()) {
            for (String n : value.names) {
                if (n.equals(wanted)) {
                    return value;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return names[0];
    }
}
