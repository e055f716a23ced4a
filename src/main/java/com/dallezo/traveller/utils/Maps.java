package com.dallezo.traveller.utils;

import java.util.HashMap;

/**
 * Simple static methods to be called at the usage site.
 */
public class Maps {
    public static <K, V> HashMap<K, V> newHashMap() {
    return new HashMap<K, V>();
  }
}
