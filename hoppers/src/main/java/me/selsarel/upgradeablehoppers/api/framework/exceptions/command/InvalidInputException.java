/*
 * Unchecked exception carrying a message about command input that cannot be used.
 */
package me.selsarel.upgradeablehoppers.api.framework.exceptions.command;

/**
 * Thrown when a command argument does not parse.
 */
public class InvalidInputException extends RuntimeException {

    public InvalidInputException(String message) {
        super(message);
    }
}
