/*
 * Pairs an image URL with a description; two images are equal when their URLs match, whatever
 * their descriptions.
 */
package com.dallezo.traveller.model;

import com.google.gson.annotations.Expose;

public class Image {

    @Expose
    public String imageUrl;

    @Expose
    public String imageDescription;

    public Image(String imageUrl, String imageDescription) {
        this.imageDescription = imageDescription;
        this.imageUrl = imageUrl;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Image) {
            // imageUrl must be non-null here and in hashCode.
            return (imageUrl.equals(((Image) obj).imageUrl));
        }
        return false;
    }

    @Override
    public int hashCode() {
        return imageUrl.hashCode();
    }
}
