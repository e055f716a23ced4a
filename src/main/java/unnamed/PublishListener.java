package unnamed;

import org.json.JSONObject;

/** Learns whether a message RtmsClient published reached the server. */
public interface PublishListener {

    void onPublishSuccess(String channelId, JSONObject json);

    void onPublishFailure(String channelId, JSONObject json, RtmsError cmError);
}
