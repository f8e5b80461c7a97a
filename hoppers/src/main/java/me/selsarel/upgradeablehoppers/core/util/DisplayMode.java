/*
 * One constant mode with two public final fields that callers read directly.
 */
package me.selsarel.upgradeablehoppers.core.util;

/**
 * How a particle display is shown: the chunk radius around the viewer it covers and the ticks
 * between two passes.
 */
public enum DisplayMode {
    /**
     * DEFAULT covers four chunks around the viewer and runs a pass every 20 ticks.
     */
    DEFAULT(4, 20);

    public final int chunkRange;
    public final long period;

    DisplayMode(int chunkRange, long period) {
        this.chunkRange = chunkRange;
        this.period = period;
    }
}
