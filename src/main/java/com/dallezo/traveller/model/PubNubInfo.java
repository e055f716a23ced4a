package com.dallezo.traveller.model;

import unnamed.bzk;
import unnamed.bzm;

public class PubNubInfo {

    public PubNubInfo() {
    }

    @bzk
    @bzm(a = "publish_key")
    public String publishKey;

    @bzk
    @bzm(a = "subscribe_key")
    public String subscribeKey;

    @bzk
    @bzm(a = "auth_key")
    public String authKey;

    @bzk
    @bzm(a = "heartbeat")
    public int heartbeat;

    @bzk
    @bzm(a = "heartbeat_intervals")
    public int heartbeatIntervals;

    @bzk
    @bzm(a = "channels")
    public Channels channels;


    /**
     * Nested model holding only chatChannel, keyed chat. It is parceled by
     * PubNubInfo$Channels$$Parcelable inside the parent's record.
     */
    public static class Channels {

        @bzk
        @bzm(a = "chat")
        public String chatChannel;
    }
}
