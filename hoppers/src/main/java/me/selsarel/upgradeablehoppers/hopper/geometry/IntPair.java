/*
 * Mutable pair of ints whose equality and hash depend on both fields, so it works as a set or map
 * key only while neither field changes.
 */
package me.selsarel.upgradeablehoppers.hopper.geometry;

import java.util.Objects;

public class IntPair {

    public int first;
    public int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.first, this.second);
    }

    /**
     * Compares against raw values without building a second pair.
     */
    public boolean matches(int first, int second) {
        return this.first == first && this.second == second;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof IntPair)) {
            return false;
        }

        IntPair other = (IntPair) object;

        return other.first == this.first && other.second == this.second;
    }
}
