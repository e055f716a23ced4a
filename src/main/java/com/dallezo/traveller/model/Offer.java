package com.dallezo.traveller.model;

import unnamed.JsonName;

public class Offer {

	public String imageUrl;

	/**
	 * JSON key for tnc, matched with its mixed case exactly.
	 */
	@JsonName(value = "offer_page_tnC_mobile")
	public String tnc;


}
