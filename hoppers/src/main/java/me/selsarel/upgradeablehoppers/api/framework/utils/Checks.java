/*
 * A static helper that throws when an argument is null.
 */
package me.selsarel.upgradeablehoppers.api.framework.utils;

/**
 * Argument checks.
 */
public final class Checks {

    private Checks() {
    }

    /**
     * For example, requireNonNull(null, "owner") throws with "owner must not be null." and a
     * non-null value is returned unchanged.
     */
    public static <T> T requireNonNull(T object, String name) {
        if (object == null) {
            throw new NullPointerException(name + " must not be null.");
        }

        return object;
    }
}
