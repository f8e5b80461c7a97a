/*
 * Holds an inclusive level range: Tier(1, 5) applies to 1 and 5 but not 6, and if from exceeds to,
 * no level applies.
 */
package me.selsarel.upgradeablehoppers.core.config.tiers;

/**
 * One tier of a tier list: the levels from "from" to "to", both included.
 */
public class Tier {
    private final long from;
    private final long to;

    public Tier(long from, long to) {
        this.from = from;
        this.to = to;
    }

    public boolean appliesTo(long level) {
        return level >= from && level <= to;
    }
}
