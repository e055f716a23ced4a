package com.dallezo.traveller.model.slider;

import java.io.Serializable;
import java.util.HashMap;

public class FlightPrice extends HashMap implements Serializable {
    public static final String DEFAULT = "Default";

    // Falls back to the default entry when the key has no price of its own.
    public Integer getWithDefault(Object obj) {
        Integer num = (Integer) super.get(obj);
        return num == null ? (Integer) super.get(DEFAULT) : num;
    }

    /**
     * Plain lookups also fall back, so get returns null only when neither the key nor Default has
     * a value.
     */
    @Override
    public Object get(Object obj) {
        return getWithDefault(obj);
    }
}
