package com.dallezo.traveller.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Plain response of a call that returns no payload: whether it succeeded, its message, and on
 * failure the error text and the errors keyed by the field they concern.
 */
public class APIResponse {

    @SerializedName("success")
    public Boolean success;

    @SerializedName("message")
    public String message;

    @SerializedName("error")
    public String error;

    @SerializedName("errors")
    public Map<String, String[]> errors;

    @SerializedName("status_code")
    public int statusCode;

    // The HTTP status, set by the client rather than read from the body.
    public int httpCode;

    /**
     * The messages for one field, or null when that field has none.
     */
    public String[] getErrorsFor(String field) {
        return errors == null ? null : errors.get(field);
    }
}
