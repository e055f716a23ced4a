package com.dallezo.traveller.model;

import java.util.ArrayList;
import java.util.List;

import unnamed.ExposedField;
import unnamed.JsonName;

public class NewTripCreated {
	public boolean success;
	@JsonName(value = "redirect_url") public String redirectUrl;
	@JsonName(value = "id") public int requestedTripId;
	@JsonName(value = "user") public User user;
	@JsonName(value = "new_user") public boolean newUser = false;
	@ExposedField
	@JsonName(value = "errors") public List<String> errors = new ArrayList<String>();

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
