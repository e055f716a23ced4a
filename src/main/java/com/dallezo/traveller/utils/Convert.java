/*
 * Turns strings into numbers and booleans, giving 0 or a chosen fallback for any string that does
 * not parse.
 */
package com.dallezo.traveller.utils;

/**
 * Number parsing that answers a default instead of throwing.
 */
public final class Convert {

    private Convert() {
    }

    public static int parseInt(String value) {
        return parseIntOr(value, 0);
    }

    public static int parseIntOr(String value, int fallback) {
        // Trimming first lets " 42 " give 42. Null fails at trim with a NullPointerException and
        // "4.5" fails with a NumberFormatException; both are caught here and give the fallback.
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    public static float parseFloatOr(String value, float fallback) {
        try {
            return Float.parseFloat(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    public static long parseLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return 0L;
        }
    }

    public static float parseFloat(String value) {
        return parseFloatOr(value, 0f);
    }

    public static double parseDouble(String value) {
        // Double.parseDouble also accepts forms such as "1e3" and "NaN", which come back as
        // numbers rather than 0.
        try {
            return Double.parseDouble(value.trim());
        } catch (RuntimeException e) {
            return 0d;
        }
    }

    /**
     * Only "true", in any case, gives true; null and anything else give false.
     */
    public static boolean parseBoolean(String value) {
        return Boolean.parseBoolean(value == null ? null : value.trim());
    }
}
