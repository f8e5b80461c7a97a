/*
 * Unchecked exception with a fixed message, raised for a menu click result that is not handled.
 */
package me.selsarel.upgradeablehoppers.api.framework.exceptions.menu;

/**
 * Thrown for a click result a menu does not handle.
 */
public class UnhandledItemResponseException extends RuntimeException {

    public UnhandledItemResponseException() {
        super("Unhandled item response.");
    }
}
