package com.dallezo.traveller.model;

import java.util.ArrayList;

import unnamed.JsonKey;

public class DestinationDetailResponse {

    /**
     * packageList starts empty, so it is non-null unless replaced.
     */
    @JsonKey(value = "packages")
    public ArrayList<Package> packageList = new ArrayList<>();

    @JsonKey(value = "total_entries")
    public int totalEntries;
}
