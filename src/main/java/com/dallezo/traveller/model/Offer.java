/*
 * Holds an offer's image URL and its terms text, which Gson reads from the "offer_page_tnC_mobile"
 * key.
 */
package com.dallezo.traveller.model;

import com.google.gson.annotations.SerializedName;

public class Offer {

	public String imageUrl;

	@SerializedName(value = "offer_page_tnC_mobile")
	public String tnc;


}
