package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One answer of the RTMS subscribe call: what arrived on the subscribed channels after the
 * caller's cursor, and the cursor to ask from next time.
 */
public class RtmsMessages {

    @SerializedName("cursor")
    public long cursor;

    @SerializedName("messages")
    public List<Message> messages;

    @SerializedName("presence")
    public List<RtmsPresence.Event> presence;

    /** A message published on a channel; the payload is the publisher's JSON object. */
    public static class Message {

        @SerializedName("channel")
        public String channel;

        @SerializedName("payload")
        public JsonElement payload;
    }
}
