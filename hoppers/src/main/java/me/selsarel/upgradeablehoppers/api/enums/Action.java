/*
 * Five link actions: isPermanent, isLink and isUnLink each match two constants, and NONE matches
 * none of the three checks.
 */
package me.selsarel.upgradeablehoppers.api.enums;

public enum Action {

    LINK, LINK_PERMANENT, UNLINK, UNLINK_PERMANENT, NONE;

    public final boolean isPermanent() {
        return this == LINK_PERMANENT || this == UNLINK_PERMANENT;
    }

    public final boolean isLink() {
        return this == LINK || this == LINK_PERMANENT;
    }

    public final boolean isUnLink() {
        return this == UNLINK || this == UNLINK_PERMANENT;
    }
}
