/*
 * Holds display settings for blog sections: whether they are enabled, layout orientations, the
 * order of the three section types, headings, and where the sections appear. The two isShown
 * methods match showIn against the location constants.
 */
package com.dallezo.traveller.model;

public class BlogExpData {

    //orientation
    public static final String VERTICAL = "Vertical";
    public static final String HORIZONTAL = "Horizontal";

    //quote RLP
    public static final String RLP_VERTICAL = "Vertical";
    public static final String RLP_HORIZONTAL = "Horizontal";
    public boolean enable = false;
    public String orientation = VERTICAL;
    public String rlp_orientation = RLP_VERTICAL;
    /**
     * Field initializers may use constants declared further down because these are compile-time
     * constant strings.
     */
    public String quote_detail_orientation = QUOTE_DETAIL_VERTICAL;
    public String[] order = {TO_DO, PLACES_VISIT, TRAVELOGUE};
    public String heading;
    public String placesToVisitHeading;
    public String travelogueHeading;
    public String thingsToDoHeading;
    public String variationName;

    //Quote Detail
    public static final String QUOTE_DETAIL_VERTICAL = "Vertical";
    public static final String QUOTE_DETAIL_HORIZONTAL = "Horizontal";

    //BlogsData Type
    public static final String TO_DO = "todo";
    public static final String PLACES_VISIT = "places-to-visit";
    public static final String TRAVELOGUE = "travelogue";

    //Location
    public static final String SHOW_IN_REQ_LANDING = "Req Landing";
    public static final String SHOW_IN_QUOTE_DETAIL = "Quote Detail";
    public static final String SHOW_IN_BOTH = "Both";


    public String showIn;

    /**
     * True for "Both" or "Req Landing". A null or unknown showIn gives false because equals is
     * called on the constant.
     */
    public boolean isShownInReqLanding() {
        return SHOW_IN_BOTH.equals(showIn) || SHOW_IN_REQ_LANDING.equals(showIn);
    }

    public boolean isShownInQuoteDetail() {
        return SHOW_IN_BOTH.equals(showIn) || SHOW_IN_QUOTE_DETAIL.equals(showIn);
    }
}
