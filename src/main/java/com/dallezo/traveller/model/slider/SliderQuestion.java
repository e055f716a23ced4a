package com.dallezo.traveller.model.slider;

import java.util.ArrayList;
import java.util.List;

import unnamed.bzk;
import unnamed.bzm;

//pref question response
public class SliderQuestion {
    @bzk
    @bzm(a = "sequence")
    public int sequence;

    @bzk
    @bzm(a = "questions")
    public List<Question> questions = new ArrayList<>();

    @bzk
    @bzm(a = "title")
    public String title;

    @bzk
    @bzm(a = "id")
    public int id;
}
