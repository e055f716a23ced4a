/*
 * Gson model of a reverse geocoding reply: a status and a list of results, each with a formatted
 * address, its types and its address components with long and short names.
 */
package com.dallezo.traveller.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReverseGeocodingDetail {

	@Expose
	@SerializedName("status")
	public String status;
	
	/**
	 * Starts as an empty list, which stays in place when the reply has no results key.
	 */
	@Expose
	@SerializedName("results")
	public List<Result> results = new ArrayList<>();
	
	
	public class Result {
		@Expose
		@SerializedName("address_components")
		public List<AddressComponent> addressComponents;
		
		@Expose
		@SerializedName("formatted_address")
		public String formattedAddress;
		
		@Expose
		public List<String> types;
	}
	
	public class AddressComponent{
		@Expose
		@SerializedName("long_name")
		public String longName;
		
		@Expose
		@SerializedName("short_name")
		public String shortName;
		
		@Expose
		@SerializedName("types")
		public List<String> types;
		
	}
	
}
