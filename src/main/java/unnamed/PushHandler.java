package unnamed;

import android.content.Context;
import android.os.Bundle;

/**
 * Shows one push (or local message) payload, whose values arrive as strings in a Bundle.
 */
public interface PushHandler {

    void handlePush(Context context, Bundle data);
}
