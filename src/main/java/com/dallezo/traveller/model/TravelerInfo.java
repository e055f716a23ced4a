/*
 * Holds one traveler entry as mapped from JSON by Gson and carried between Android components
 * through TravelerInfo$$Parcelable. DocInfo describes one attached document. Its equals and
 * hashCode both key on desc alone, ignoring case, so hash-based collections treat documents with
 * the same description as one.
 */
package com.dallezo.traveller.model;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class TravelerInfo {

    public int invoiceId;

    public String travelerId;

    public String id;

    public String name;

    public int age;

    @SerializedName(value = "detail_type")
    public String travelerType;

    public int travelerCount;

    /**
     * Maps the JSON key "attachments". It starts as an empty list, but a parcel round-trip keeps a
     * null list as null.
     */
    @SerializedName(value = "attachments")
    public ArrayList<DocInfo> docInfoList = new ArrayList<>();

    @Override
    public String toString() {
        return "TravelerInfo{" + "invoiceId=" + invoiceId + ", travelerId='" + travelerId
                + '\'' + ", id='" + id + '\'' + ", name='" + name + '\'' + ", age=" + age + ", travelerType='"
                + travelerType + '\'' + ", docInfoList=" + docInfoList + '}';
    }

    public static class List extends ArrayList<DocInfo> {
    }

    public static class DocInfo {

        public String localUrl;

        @SerializedName(value = "file")
        public String serverUrl;

        public String awsServerUrl;

        public boolean isCancellable = false;

        @SerializedName(value = "desc")
        public String desc;
        public String id;

        // Documents are considered equal when their descriptions match, ignoring case
        @Override
        public boolean equals(final Object o) {
            return this.desc.equalsIgnoreCase(((DocInfo) o).desc);

        }

        @Override
        public int hashCode() {
            int h = 0;
            // The hash walks desc by code point and folds each through upper then lower case, so
            // case variants hash alike. For example, "Ab" gives 97, then 31*97+98 = 3105, the same
            // result as "aB".
            for (int i = 0; i < this.desc.length(); ) {
                int cp = this.desc.codePointAt(i);
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
                i += Character.charCount(cp);
            }
            return h;
        }

        @Override
        public String toString() {
            return "DocInfo{" + "localUrl='" + localUrl + '\'' + ", serverUrl='" + serverUrl + '\'' + ", awsServerUrl='"
                    + awsServerUrl + '\'' + ", desc='" + desc + '\'' + ", id='" + id + '\'' + '}';
        }
    }

}
