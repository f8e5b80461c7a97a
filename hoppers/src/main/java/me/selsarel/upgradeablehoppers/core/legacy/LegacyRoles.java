/*
 * Maps the four default role names, owner, admin, member and visitor, to fixed ids 0 to 3, and
 * declares further integer constants.
 */
package me.selsarel.upgradeablehoppers.core.legacy;

import me.selsarel.upgradeablehoppers.core.util.TextKit;

/**
 * Ids of the default roles.
 */
@Deprecated
public class LegacyRoles {
    /**
     * The owner role id.
     */
    public static final int OWNER = 0;

    /**
     * The admin role id.
     */
    public static final int ADMIN = 1;

    /**
     * The member role id.
     */
    public static final int MEMBER = 2;

    /**
     * The visitor role id.
     */
    public static final int VISITOR = 3;

    public static final int LIMIT_ONE = 10000;
    public static final int LIMIT_TWO = 100001;
    public static final int LIMIT_THREE = 99999;
    public static final int LIMIT_FOUR = 99998;
    public static final int DEFAULT_ID = 0;
    public static final int LIMIT_FIVE = 100000;

    /**
     * Each of the four role ids maps to itself and any other id is returned unchanged, so the
     * result always equals the input.
     */
    public static int normalizeId(int id) {
        switch (id) {
            case OWNER:
                return OWNER;
            case ADMIN:
                return ADMIN;
            case MEMBER:
                return MEMBER;
            case VISITOR:
                return VISITOR;
            default:
                return id;
        }
    }

    /**
     * The name is lowercased first, so "Admin" gives 1; any name outside the four throws
     * IllegalArgumentException.
     */
    public static int idOf(String name) {
        switch (TextKit.toLowerCase(name)) {
            case "owner":
                return OWNER;
            case "admin":
                return ADMIN;
            case "member":
                return MEMBER;
            case "visitor":
                return VISITOR;
        }

        throw new IllegalArgumentException("The default role " + name + " does not exist. Could not retrieve role id.");
    }
}
