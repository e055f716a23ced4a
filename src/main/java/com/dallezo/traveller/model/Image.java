package com.dallezo.traveller.model;

import unnamed.JsonField;

public class Image {

    @JsonField
    public String imageUrl;

    @JsonField
    public String imageDescription;

    public Image(String imageUrl, String imageDescription) {
        this.imageDescription = imageDescription;
        this.imageUrl = imageUrl;
    }

    /**
     * Only imageUrl counts here, so images that differ only in description are equal. imageUrl
     * must be non-null.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Image) {
            return (imageUrl.equals(((Image) obj).imageUrl));
        }
        return false;
    }

    @Override
    public int hashCode() {
        return imageUrl.hashCode();
    }
}
