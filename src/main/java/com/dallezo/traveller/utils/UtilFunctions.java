package com.dallezo.traveller.utils;

import android.text.TextUtils;

import com.dallezo.traveller.model.CustomizeTripOptions;
import com.dallezo.traveller.model.Destination;

import java.util.ArrayList;
import java.util.List;

public final class UtilFunctions {

    private UtilFunctions() {
    }

    public static boolean objectsEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String joinNonEmpty(String separator, List<String> values) {
        List<String> kept = new ArrayList<>();
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                kept.add(value);
            }
        }
        return TextUtils.join(separator, kept);
    }

    public static String joinDestinationNamesComma(List<Destination> destinations) {
        List<String> names = new ArrayList<>();
        for (Destination destination : destinations) {
            names.add(destination.name);
        }
        return joinNonEmpty(", ", names);
    }

    /**
     * The count that an age-group option holds as its first value; 0 when it holds none.
     */
    public static int parseChildCount(CustomizeTripOptions.Option option) {
        return option.val == null || option.val.isEmpty() ? 0 : Convert.parseInt(option.val.get(0));
    }
}
