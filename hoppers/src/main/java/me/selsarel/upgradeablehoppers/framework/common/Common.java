/*
 * Holds constants shared across the plugin; the private constructor keeps the class from being
 * instantiated.
 */
package me.selsarel.upgradeablehoppers.framework.common;

import java.util.UUID;

public final class Common {

    /**
     * Marks a trust list without an owner.
     */
    public static final UUID NO_OWNER = new UUID(0L, 0L);

    private Common() {
    }
}
