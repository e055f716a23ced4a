package com.dallezo.traveller.utils;

import java.util.ArrayList;

/**
 * Simple static methods to be called at the usage site.
 */
public class Lists {
    /**
     * The element type is inferred from the assignment target.
     */
    public static <E> ArrayList<E> newArrayList() {
    return new ArrayList<E>();
  }
}
