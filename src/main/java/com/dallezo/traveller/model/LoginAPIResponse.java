/*
 * Login reply model adding the current user and a redirect value to APIResponse's fields.
 */
package com.dallezo.traveller.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginAPIResponse extends APIResponse {
    @Expose
    @SerializedName(value = "current_user")
    public User user;

    public String redirect;
}
