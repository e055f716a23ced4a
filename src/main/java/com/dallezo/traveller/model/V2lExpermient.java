/*
 * Gson model of one experiment assignment: the experiment and variation names, flags that switch
 * chatbot and call-to-action placements on or off, and a question with its answer options.
 */
package com.dallezo.traveller.model;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class V2lExpermient {
    @Expose
    @SerializedName(value = "experiment_name")
    public String experimentName;
    @Expose
    @SerializedName(value = "variation_name")
    public String variationName;
    /**
     * Flags missing from the JSON stay false.
     */
    @Expose
    @SerializedName(value = "chatbot_popup")
    public boolean chatbotPopup;
    @Expose
    @SerializedName(value = "chatbot_link")
    public String chatbotLink;
    @Expose
    @SerializedName(value = "question")
    public String question;
    @Expose
    @SerializedName(value = "plp_cta")
    public boolean plpCta;
    @Expose
    @SerializedName(value = "bottom_cta")
    public boolean bottomCta;
    @Expose
    @SerializedName(value = "plp_card_bottom_cta")
    public boolean plpCardBottomCta;
    @Expose
    @SerializedName(value = "fab_btn_chatbot")
    public boolean fabBtnChatbot;
    /**
     * Stays null when "options" is absent, so check before iterating.
     */
    @Expose
    @SerializedName(value = "options")
    public List<Option> options = null;

    /**
     * Each option pairs a numeric id with its display label.
     */
    public class Option{
        @Expose
        @SerializedName(value = "optionId")
        public int optionId;
        @Expose
        @SerializedName(value = "label")
        public String label;
    }
}
