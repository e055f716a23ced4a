/*
 * Gson model of a response's data block: redirect target, messages, customization flag, user id
 * and user, requested trip, and a new-user flag.
 */
package com.dallezo.traveller.model;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResDataWrapper {
	@Expose
	@SerializedName("redirect_url")
	public String redirectUrl;
	
	@Expose
	@SerializedName("message")
	public List<String> message = null;

	@Expose
	@SerializedName("allow_customization")
	public String allowCustomization;

	@Expose
	@SerializedName("user_id")
	public int userId;
	
	/**
	 * Read from new_user_info, or from user when the response uses that key instead.
	 */
	@Expose
	@SerializedName(value = "new_user_info", alternate = "user")
	public User user;
	
	@Expose
	@SerializedName("requested_trip")
	public RequestedTrip requestedTrip;
	
	@Expose
	@SerializedName("new_user")
	public boolean newUser;


}
