/*
 * Holds an ordered list of tiers, stored as passed, and answers which tier applies to a level and
 * which tier is last.
 */
package me.selsarel.upgradeablehoppers.core.config.tiers;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class TierList {
    private final List<Tier> tiers;

    public TierList(List<Tier> tiers) {
        this.tiers = tiers;
    }

    // the last tier in the list that applies to the level wins
    @Nullable
    public Tier getTierAt(long level) {
        // Stays null if no tier applies; if tiers one and three both apply, tier three is
        // returned.
        Tier tier = null;

        for (Tier candidate : tiers) {
            if (candidate.appliesTo(level)) {
                tier = candidate;
            }
        }

        return tier;
    }

    @Nullable
    public Tier getLast() {
        return hasTiers() ? tiers.get(tiers.size() - 1) : null;
    }

    public boolean hasTiers() {
        return !tiers.isEmpty();
    }
}
