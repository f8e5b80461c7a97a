/*
 * Reads the value of a static field and turns it into text, giving "null" for a null value.
 */
package me.selsarel.upgradeablehoppers.framework.util;

import java.lang.reflect.Field;

public final class Reflections {

    private Reflections() {
    }

    /**
     * Reads a static field as text.
     */
    public static String getFieldValue(Field field) throws IllegalAccessException {
        return String.valueOf(field.get(null));
    }
}
