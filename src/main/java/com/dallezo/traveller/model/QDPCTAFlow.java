/*
 * Describes a call-to-action flow by title, type, and experiment and variation names, and tells
 * whether its type counts as old.
 */
package com.dallezo.traveller.model;

import android.text.TextUtils;

public class QDPCTAFlow {

    public String title;
    public String type;
    public String experimentName;
    public String variationName;

    /**
     * A null or empty type counts as old. Otherwise the type is trimmed and compared ignoring
     * case, so " OLD " gives true, while "   " gives false because TextUtils.isEmpty sees three
     * characters and the trimmed empty string is not "old".
     */
    public boolean isOldType() {
        if (type == null || TextUtils.isEmpty(type))
            return true;

        return type.trim().equalsIgnoreCase("old");
    }
}
