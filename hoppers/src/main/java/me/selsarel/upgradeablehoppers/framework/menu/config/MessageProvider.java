/*
 * Looks up a menu string by its key, from whatever source implements it.
 */
package me.selsarel.upgradeablehoppers.framework.menu.config;

/**
 * A source of menu strings.
 */
public interface MessageProvider {

    String getString(String key);
}
