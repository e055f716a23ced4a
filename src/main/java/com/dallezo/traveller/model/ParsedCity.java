package com.dallezo.traveller.model;

import java.util.ArrayList;

import unnamed.bzk;
import unnamed.bzm;

public class ParsedCity {

    @bzk public int id;
    @bzk public double latitude;
    @bzk public double longitude;
    @bzk public String name = "";
    @bzk public String description = "";

    public static class List extends ArrayList<ParsedCity> {
    }

    public ParsedCity() {
    }

    @bzm(a = "country")
    public String country;

    @bzk
    @bzm(a = "parsed_attractions")
    public ParsedAttractionList parsedAttractions;


    /**
     * Equality and hash use only id, so two cities with the same id but different names collapse
     * into one entry in a HashSet.
     */
    @Override
    public boolean equals(Object o) {
        if ((o instanceof ParsedCity)) {
            return id == ((ParsedCity) o).id;
        } else {
            return false;
        }

    }

    @Override
    public int hashCode() {
        return id;
    }
}
