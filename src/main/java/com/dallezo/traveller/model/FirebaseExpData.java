/*
 * Holds a title and a variation name. Each factory method replaces data that is null or has an
 * empty title with a new object carrying fixed default text, and otherwise returns the input
 * unchanged.
 */
package com.dallezo.traveller.model;

import android.text.TextUtils;

public class FirebaseExpData {
    public String title;
    public String variationName;

    public static FirebaseExpData withQuoteDefault(FirebaseExpData data) {
        if (data == null || TextUtils.isEmpty(data.title)) {
            data = new FirebaseExpData();
            data.title = "Get Customised Quote";
            data.variationName = "Variant 0-Control";
        }
        return data;
    }

    public static FirebaseExpData withPreferencesDefault(FirebaseExpData data) {
        if (data == null || TextUtils.isEmpty(data.title)) {
            data = new FirebaseExpData();
            data.title = "Quote Preferences";
            data.variationName = "Variant 0-Control";
        }
        return data;
    }

}
