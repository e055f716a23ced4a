package com.dallezo.traveller.model;

import java.util.List;

import unnamed.ExposedField;
import unnamed.SerializedField;

/**
 * The boolean flags are false and options is null until set.
 */
public class V2lExpermient {
    @ExposedField
    @SerializedField(value = "experiment_name")
    public String experimentName;
    @ExposedField
    @SerializedField(value = "variation_name")
    public String variationName;
    @ExposedField
    @SerializedField(value = "chatbot_popup")
    public boolean chatbotPopup;
    @ExposedField
    @SerializedField(value = "chatbot_link")
    public String chatbotLink;
    @ExposedField
    @SerializedField(value = "question")
    public String question;
    @ExposedField
    @SerializedField(value = "plp_cta")
    public boolean plpCta;
    @ExposedField
    @SerializedField(value = "bottom_cta")
    public boolean bottomCta;
    @ExposedField
    @SerializedField(value = "plp_card_bottom_cta")
    public boolean plpCardBottomCta;
    @ExposedField
    @SerializedField(value = "fab_btn_chatbot")
    public boolean fabBtnChatbot;
    @ExposedField
    @SerializedField(value = "options")
    public List<Option> options = null;

    /**
     * Option is an inner, non-static class, so every instance needs an enclosing V2lExpermient. It
     * cannot be created with a plain new Option() from outside.
     */
    public class Option{
        @ExposedField
        @SerializedField(value = "optionId")
        public int optionId;
        @ExposedField
        @SerializedField(value = "label")
        public String label;
    }
}
