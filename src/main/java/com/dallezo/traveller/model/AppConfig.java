/*
 * Holds app-wide settings that Gson fills from the backend's JSON, matching each field to the
 * snake_case key in its @SerializedName. It also holds three fixed constants, which Gson skips
 * because they are static. A flag whose key is absent keeps its Java default of false, and an
 * absent text stays null.
 */
package com.dallezo.traveller.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * App-wide settings fetched from the backend and kept in BaseActivity.appConfig.
 */
public class AppConfig {

    /**
     * Fixed texts and numbers of the app, not sent by the backend.
     */
    public static final String REFERRAL_TITLE = "Are you happy with Dallezo?";
    public static final String REFERRAL_SHARE_LAST_TEXT = "Plan your next holiday with Dallezo.";
    public static final String HELPLINE_NUMBER = "+1-555-0100";

    @Expose
    @SerializedName("help_line_number")
    public String helpLineNumber;

    @Expose
    @SerializedName("is_referer_enabled")
    public boolean isRefererEnabled;

    @Expose
    @SerializedName("referral_text")
    public String referralText;

    @Expose
    @SerializedName("referral_share_text")
    public String referralShareText;

    @Expose
    @SerializedName("is_offer_enabled")
    public boolean isOfferEnabled;

    @Expose
    @SerializedName("offer_text")
    public String offerText;

    @Expose
    @SerializedName("show_package_discount")
    public boolean showPackageDiscount;

    @Expose
    @SerializedName("plp_redirection")
    public boolean plpRedirection;

    @Expose
    @SerializedName("new_plp_redirection")
    public boolean newPlpRedirection;
}
