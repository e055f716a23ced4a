/*
 * Holds the result of a trip request as Gson maps it from JSON: a success flag, a redirect URL,
 * the trip id read from the "id" key, the user, a new-user flag and a list of error messages.
 * Unless the JSON or a parcel supplies other values, errors starts as an empty list and newUser as
 * false.
 */
package com.dallezo.traveller.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NewTripCreated {
	public boolean success;
	@SerializedName(value = "redirect_url") public String redirectUrl;
	@SerializedName(value = "id") public int requestedTripId;
	@SerializedName(value = "user") public User user;
	@SerializedName(value = "new_user") public boolean newUser = false;
	@Expose
	@SerializedName(value = "errors") public List<String> errors = new ArrayList<String>();

	/**
	 * Prints every field, and user is printed through its own toString.
	 */
	@Override public String toString() {
		return "NewTripCreated" +
				"{" +
				"success=" + success +
				", redirectUrl='" + redirectUrl + '\'' +
				", requestedTripId=" + requestedTripId +
				", user=" + user +
				", newUser=" + newUser +
				", errors=" + errors +
				'}';
	}
}
