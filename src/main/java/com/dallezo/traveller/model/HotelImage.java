package com.dallezo.traveller.model;

import unnamed.Exposed;
import unnamed.JsonKey;

public class HotelImage {
    @JsonKey(key = "l_image_url")
    @Exposed
    public String lImageUrl;

    @Exposed
    public String caption;
}
