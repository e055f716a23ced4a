package unnamed;

import java.util.List;

/** Receives presence changes of the channels RtmsClient subscribed to. */
public interface PresenceListener {

    void onPresence(List<RtmsPresence.Event> presenceMessages);
}
