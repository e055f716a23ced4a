// Stand-in for com.singular.sdk.SingularConfig (Singular SDK, served only from the vendor's own
// repository): the app's Singular keys and the settings it starts the SDK with.
package com.singular.sdk;

public class SingularConfig {

    public final String apiKey;
    public final String secret;
    public String facebookAppId;

    public SingularConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }
}
