/*
 * Text helpers that do not depend on the default locale.
 */
package me.selsarel.upgradeablehoppers.api.framework.utils;

import java.util.Locale;

/**
 * Locale-independent text helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Locale.ROOT keeps results the same everywhere; a Turkish default locale, for example, would
     * lower "I" to a dotless i.
     */
    public static String toLowerCase(String text) {
        return text.toLowerCase(Locale.ROOT);
    }
}
