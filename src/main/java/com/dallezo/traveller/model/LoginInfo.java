package com.dallezo.traveller.model;

import java.util.List;

import unnamed.ExposedField;
import unnamed.JsonName;

/**
 * Plain model; its parcel wrapper is LoginInfo$$Parcelable, which writes loginType, commit and
 * then user, in that order.
 */
public class LoginInfo {
	@ExposedField
	public String commit;
	@ExposedField
	public User user;

	@JsonName
			(
					value = "login_type"
			)
	@ExposedField
	public String loginType;

	public static class User {
		/**
		 * Null by default rather than empty; the parcel format keeps null and empty apart.
		 */
		@JsonName
				(
						value = "role_ids"
				)
		@ExposedField
		public List<String> roleIds = null;

		@ExposedField
		public String email;
		@ExposedField
		public String password;
		@ExposedField
		public String name;

		/**
		 * Sets only email and password; every other field stays null.
		 */
		public User(String email, String password) {
			this.email = email;
			this.password = password;
		}

		/**
		 * LoginInfo$User$$Parcelable.read uses this, then fills each field from the parcel.
		 */
		public User() {
		}

		@JsonName
				(
						value = "tnc"
				)
		public String termAndCondition;

		@JsonName
				(
						value = "password_confirmation"
				)
		@ExposedField
		public String confirmPassword;
	}
}
