/*
 * Cancellation request body for Gson, with defaults so that unset text fields serialize as empty
 * strings instead of being omitted as nulls.
 */
package com.dallezo.traveller.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CancelRequest {
    @Expose
    @SerializedName("cancel_reason")
    public String cancelReason = "";
    @Expose
    public String reason = "Canceled";
    @Expose
    @SerializedName("changed_destination_name")
    public String changedDestinationName = "";
    @Expose
    public String commit = "Cancel Request";
    @Expose
    public int id;
    @Expose
    @SerializedName("quote_customization")
    public String quoteCustomization = "";
    @Expose
    public String otherReason = "";
}
