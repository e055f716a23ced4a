package com.dallezo.traveller.model;

import unnamed.Included;
import unnamed.JsonName;

public class LoginAPIResponse extends APIResponse {
    @Included
    @JsonName(value = "current_user")
    public User user;

    public String redirect;
}
