/*
 * Each method wraps a java.lang parse call and turns its failure into false or the given default.
 * Only parseDouble also catches NullPointerException, because Double.parseDouble throws that on
 * null, while the Integer and Long parsers throw NumberFormatException for null.
 */
package com.obsavex.playerwarps.utils;

/**
 * Number parsing that returns a default instead of throwing.
 */
public final class NumberUtils {

    private NumberUtils() {
    }

    /**
     * "-5" gives true; "1.0", "" and values past the long range give false.
     */
    public static boolean isLong(String text) {
        try {
            Long.parseLong(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static int parseInt(String text, int def) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long parseLong(String text, long def) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static double parseDouble(String text, double def) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException | NullPointerException e) {
            return def;
        }
    }
}
