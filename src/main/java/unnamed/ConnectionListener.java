package unnamed;

/** Follows the state of RtmsClient's connection. */
public interface ConnectionListener {

    void onConnected();

    /** The connection came back after a failure; subscriptions made since may need renewing. */
    void onReconnect();

    void onDisconnected();

    /** The user's or a subscribed channel's presence could not be set or read. */
    void onPresenceError();
}
