package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Presence on RTMS: each user's own channel is "online" while the user is connected.
 */
public final class RtmsPresence {

    private RtmsPresence() {
    }

    /** A channel's presence: "online" or "offline", and when it was last online (epoch millis). */
    public static class Event {

        @SerializedName("channel")
        public String channel;

        @SerializedName("status")
        public String status;

        @SerializedName("last_seen")
        public long lastSeen;
    }
}
