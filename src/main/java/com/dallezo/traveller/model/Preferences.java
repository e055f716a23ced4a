package com.dallezo.traveller.model;

import unnamed.bzk;
import unnamed.bzm;

public class Preferences {
    @bzk public String answer;
    @bzk public String question;
    @bzk @bzm(a = "qtype") public String qtype;

    /**
     * id maps to customization_id. answerIds has bzm but no bzk.
     */
    @bzm(a = "customization_id") @bzk
    public int id;

    @bzm(a = "answerids") public String answerIds;
}
