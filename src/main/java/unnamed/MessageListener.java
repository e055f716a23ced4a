package unnamed;

import java.util.List;

/** Receives the messages RtmsClient got on the subscribed channels, oldest first. */
public interface MessageListener {

    void onMessages(List<RtmsMessages.Message> messages);
}
