package com.dallezo.traveller.model.slider;

import unnamed.bzk;
import unnamed.bzm;

public class Option {
    @bzk
    @bzm(a = "id")
    public String id;
    @bzk
    @bzm(a = "misc")
    public String misc;
    @bzk
    @bzm(a = "name")
    public String name;
    public boolean selected;
    @bzk
    @bzm(a = "tags")
    public String tags;
    @bzk
    @bzm(a = "url")
    public String url;
    public String value;

    /**
     * Equality uses only id, which HotelInfo.getStarType relies on for its indexOf probes. Expects
     * id to be set.
     */
    @Override
    public boolean equals(Object obj) {
        return this.id.equals(((Option) obj).id);
    }
}
