package unnamed;

/**
 * Where and as whom RtmsClient connects: the connect URL, the user's id (its own channel) and the
 * user's chat auth key.
 */
public class RtmsConfig {

    public final String url;
    public final String userId;
    public final String authKey;

    public RtmsConfig(String url, String userId, String authKey) {
        this.url = url;
        this.userId = userId;
        this.authKey = authKey;
    }
}
