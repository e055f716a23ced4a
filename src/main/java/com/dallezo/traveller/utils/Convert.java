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
}
