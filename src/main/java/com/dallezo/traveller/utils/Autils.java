package com.dallezo.traveller.utils;

import android.text.TextUtils;

import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.model.Package;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the values that tracked events carry.
 */
public final class Autils {

    /** Separator of the names in a destination_list attribute. */
    public static final String LIST_SEPARATOR = "|";

    private Autils() {
    }

    /**
     * Analytics tools store a whole number as an integer; a tiny fraction keeps every amount a
     * decimal. Zero stays zero, so a check for "above zero" still holds.
     */
    public static double addEpsilon(double value) {
        return value == 0 ? 0 : value + 0.0001;
    }

    public static String destinationLabel(Destination destination) {
        return "Destination:" + destination.name;
    }

    public static String firstDestinationLabel(List<Destination> destinations) {
        return destinations == null || destinations.isEmpty() ? "" : destinationLabel(destinations.get(0));
    }

    public static String firstDestinationLabelFromCsv(String csv) {
        List<String> names = splitCsv(csv);
        return names.isEmpty() ? "" : "Destination:" + names.get(0);
    }

    public static int firstDestinationId(List<Destination> destinations) {
        return destinations == null || destinations.isEmpty() ? 0 : destinations.get(0).id;
    }

    public static String destinationNames(List<Destination> destinations) {
        List<String> names = new ArrayList<>();
        for (Destination destination : destinations) {
            names.add(destination.name);
        }
        return TextUtils.join(LIST_SEPARATOR, names);
    }

    public static String replaceCommas(String csv) {
        return TextUtils.join(LIST_SEPARATOR, splitCsv(csv));
    }

    public static int countCommaValues(String csv) {
        return splitCsv(csv).size();
    }

    public static String packageIds(List<Package> packages) {
        List<String> ids = new ArrayList<>();
        for (Package p : packages) {
            ids.add(p.id);
        }
        return TextUtils.join(LIST_SEPARATOR, ids);
    }

    public static String daysLabel(int days) {
        return "Days:" + days;
    }

    public static String destinationListTypeLabel(String name) {
        return "Destination_List_Type:" + name;
    }

    private static List<String> splitCsv(String csv) {
        List<String> values = new ArrayList<>();
        if (csv != null) {
            for (String value : csv.split(",")) {
                if (!value.trim().isEmpty()) {
                    values.add(value.trim());
                }
            }
        }
        return values;
    }
}
