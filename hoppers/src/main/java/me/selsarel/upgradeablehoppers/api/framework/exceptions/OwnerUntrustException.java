/*
 * Unchecked exception carrying a message about untrusting a hopper's owner.
 */
package me.selsarel.upgradeablehoppers.api.framework.exceptions;

/**
 * Thrown when the owner would be untrusted.
 */
public class OwnerUntrustException extends RuntimeException {

    public OwnerUntrustException(String message) {
        super(message);
    }
}
