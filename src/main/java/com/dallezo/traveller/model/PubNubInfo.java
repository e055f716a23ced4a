/*
 * Gson model of the PubNub connection settings: publish, subscribe and auth keys, heartbeat
 * values, and a nested Channels object whose chat key maps to chatChannel. PubNubInfo$$Parcelable
 * and PubNubInfo$Channels$$Parcelable copy these fields to and from a Parcel.
 */
package com.dallezo.traveller.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PubNubInfo {

    public PubNubInfo() {
    }

    @Expose
    @SerializedName(value = "publish_key")
    public String publishKey;

    @Expose
    @SerializedName(value = "subscribe_key")
    public String subscribeKey;

    @Expose
    @SerializedName(value = "auth_key")
    public String authKey;

    @Expose
    @SerializedName(value = "heartbeat")
    public int heartbeat;

    @Expose
    @SerializedName(value = "heartbeat_intervals")
    public int heartbeatIntervals;

    @Expose
    @SerializedName(value = "channels")
    public Channels channels;


    public static class Channels {

        @Expose
        @SerializedName(value = "chat")
        public String chatChannel;
    }
}
