/*
 * Carries login data that Gson maps to and from JSON, with a nested User that holds credentials,
 * profile fields and role ids. Fields without @SerializedName use their Java names as JSON keys,
 * while loginType, roleIds, termAndCondition and confirmPassword map to renamed keys.
 */
package com.dallezo.traveller.model;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginInfo {
	@Expose
	public String commit;
	@Expose
	public User user;

	@SerializedName
			(
					value = "login_type"
			)
	@Expose
	public String loginType;

	public static class User {
		@SerializedName
				(
						value = "role_ids"
				)
		@Expose
		public List<String> roleIds = null;

		@Expose
		public String email;
		@Expose
		public String password;
		@Expose
		public String name;

		/**
		 * Sets only email and password, so every other field stays null.
		 */
		public User(String email, String password) {
			this.email = email;
			this.password = password;
		}

		public User() {
		}

		@SerializedName
				(
						value = "tnc"
				)
		public String termAndCondition;

		@SerializedName
				(
						value = "password_confirmation"
				)
		@Expose
		public String confirmPassword;
	}
}
