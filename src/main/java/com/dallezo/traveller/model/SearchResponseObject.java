/*
 * Gson model of a search result holding a name and an id.
 */
package com.dallezo.traveller.model;

import com.google.gson.annotations.Expose;

public class SearchResponseObject {
	@Expose
	public String name;

	@Expose
	public int id;
}
