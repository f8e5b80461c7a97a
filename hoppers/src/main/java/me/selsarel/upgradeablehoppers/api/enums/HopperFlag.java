/*
 * Numbered per-hopper switches; findById turns a stored number back into its flag.
 */
package me.selsarel.upgradeablehoppers.api.enums;

/**
 * Per-hopper switches. The id is stored, so it must not change.
 */
public enum HopperFlag {

    FILTER_DELETE(0),
    SUCTION_ENABLED(1),
    INSERT_BY_ORDER(2);

    private final int id;

    HopperFlag(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Scans all flags in order, so an unknown id such as 7 gives null and callers must check.
     */
    public static HopperFlag findById(int id) {
        for (HopperFlag flag : values()) {
            if (flag.id == id) {
                return flag;
            }
        }

        return null;
    }
}
