package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.dallezo.traveller.push.ClevertapPushHandlerImpl;
import com.dallezo.traveller.service.TTNotificationService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Picks the handler for a payload: CleverTap campaigns carry "wzrk_pn"; the app's own messages
 * (server pushes and local events) carry their details as JSON under "data". Anything else is
 * not the app's, and gets no handler.
 */
public final class PushHandlerFactory {

    private PushHandlerFactory() {
    }

    public static PushHandler getHandler(Context context, Bundle data) {
        if (data.containsKey("wzrk_pn")) {
            return new ClevertapPushHandlerImpl();
        }
        if (data.containsKey("data")) {
            return new NativePushHandler();
        }
        return null;
    }

    /**
     * Hands the payload, as the JSON that NativePushDataParser reads, to TTNotificationService. A
     * push counts as fresh (tracked, stored when it asks to be); a local event does not.
     */
    private static class NativePushHandler implements PushHandler {
        @Override
        public void handlePush(Context context, Bundle data) {
            Map<String, Object> message = new HashMap<>();
            for (String key : data.keySet()) {
                message.put(key, data.get(key));
            }
            if (!message.containsKey("from_push")) {
                message.put("from_push", !data.containsKey("l_local_event"));
            }
            TTNotificationService.showNotification(context, new JSONObject(message).toString());
        }
    }
}
