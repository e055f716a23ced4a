package com.dallezo.traveller.utils;

/**
 * Marks a class whose instances take part in analytics events.
 */
public interface Analytics {
}
