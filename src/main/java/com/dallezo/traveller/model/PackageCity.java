/*
 * Holds a city's image and name for Gson; name starts as an empty string, image as null.
 */
package com.dallezo.traveller.model;

import com.google.gson.annotations.Expose;

public class PackageCity {
	@Expose
	public String image ;
	@Expose
	public String name = "";
}
