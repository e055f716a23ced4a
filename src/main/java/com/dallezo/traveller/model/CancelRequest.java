package com.dallezo.traveller.model;

import unnamed.Exposed;
import unnamed.JsonName;

/**
 * Request body with preset defaults: reason "Canceled", commit "Cancel Request", empty strings for
 * the rest, and id 0.
 */
public class CancelRequest {
    @Exposed
    @JsonName("cancel_reason")
    public String cancelReason = "";
    @Exposed
    public String reason = "Canceled";
    @Exposed
    @JsonName("changed_destination_name")
    public String changedDestinationName = "";
    @Exposed
    public String commit = "Cancel Request";
    @Exposed
    public int id;
    @Exposed
    @JsonName("quote_customization")
    public String quoteCustomization = "";
    @Exposed
    public String otherReason = "";
}
