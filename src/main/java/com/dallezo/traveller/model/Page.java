/*
 * A plain holder for a titled list of items, each with a display name, a value and an enabled
 * flag.
 */
package com.dallezo.traveller.model;

import java.util.ArrayList;

public class Page {
    public String title;
    /**
     * Starts as an empty list, not null.
     */
    public ArrayList<Item> items = new ArrayList<>();

    public static class Item {
        public String displayName;
        public String value;
        public boolean enabled;
    }
}
