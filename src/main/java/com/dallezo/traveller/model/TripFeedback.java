/*
 * Holds a traveller's trip feedback answers as strings, with Gson annotations mapping camel-case
 * fields to snake_case JSON keys. testimonial, cab and hotel have no SerializedName, so their JSON
 * keys are the field names.
 */
package com.dallezo.traveller.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TripFeedback {
    @Expose
    public String testimonial;

    @Expose
    public String cab;

    @Expose
    @SerializedName("quotes_time")
    public String quotesTime;

    @Expose
    public String hotel;

    @Expose
    @SerializedName("agent_service")
    public String agentService;

    @Expose
    @SerializedName("trip_memory")
    public String tripMemory;

    @Expose
    @SerializedName("tt_recommend")
    public String ttRecommend;

    @Expose
    @SerializedName("payment_process")
    public String paymentProcess;

    @Expose
    @SerializedName("quotes_quality")
    public String quotesQuality;


}
