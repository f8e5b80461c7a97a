/*
 * Carries the result of a pull from a container into a hopper as two immutable public fields, with
 * shared instances for the two common outcomes.
 */
package me.selsarel.upgradeablehoppers.integration.strategy.resolution;

/**
 * Result of pulling items out of a container into a hopper. remaining is the transfer budget left
 * after the pull.
 */
public class InventoryResolution {

    /**
     * The container is not one the handler deals with, so the next handler is asked.
     */
    public static final InventoryResolution NOT_APPLICABLE = new InventoryResolution(false, 0);
    /**
     * Handled, and no budget is left: the pull stops here.
     */
    public static final InventoryResolution FINISHED = new InventoryResolution(true, 0);

    public final boolean success;
    public final int remaining;

    /**
     * Nothing checks the pair, so a caller may create, for example, a success with a budget of 5
     * left.
     */
    public InventoryResolution(boolean success, int remaining) {
        this.success = success;
        this.remaining = remaining;
    }
}
