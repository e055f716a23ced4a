// Stand-in for com.google.android.gms.ads.identifier.AdvertisingIdClient (Play services'
// ads-identifier library). The real id is kept by Google Play services, which is not on this
// machine: here an id is generated on the first call and kept in the device's "ads_identifier"
// shared preferences, so every later call answers the same id.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {

    private static final String PREFS = "ads_identifier";
    private static final String KEY_ID = "id";

    public static Info getAdvertisingIdInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return new Info(id);
    }

    public static final class Info {

        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
