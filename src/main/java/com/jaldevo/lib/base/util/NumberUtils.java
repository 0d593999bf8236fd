package com.jaldevo.lib.base.util;

/**
 * Number parsing for version strings and codes.
 */
public class NumberUtils {

    /**
     * The integer value of the string, or 0 when it is null or not a whole number, e.g. "123"
     * gives 123 and "1.2" or "" give 0.
     */
    public static int stringToInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
