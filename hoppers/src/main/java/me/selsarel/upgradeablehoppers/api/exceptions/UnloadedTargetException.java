/*
 * Unchecked exception whose message names a target in a chunk that is not loaded.
 */
package me.selsarel.upgradeablehoppers.api.exceptions;

/**
 * Thrown when the target chunk is not loaded.
 */
public class UnloadedTargetException extends RuntimeException {

    public UnloadedTargetException(String message) {
        super(message);
    }
}
