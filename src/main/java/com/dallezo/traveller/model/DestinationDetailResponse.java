/*
 * Maps a JSON response holding a "packages" array and a "total_entries" count; packageList starts
 * empty.
 */
package com.dallezo.traveller.model;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class DestinationDetailResponse {

    @SerializedName(value = "packages")
    public ArrayList<Package> packageList = new ArrayList<>();

    @SerializedName(value = "total_entries")
    public int totalEntries;
}
