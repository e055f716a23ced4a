package unnamed;

import android.app.Activity;

/**
 * Stands for the PayU India SDK's hash check (obfuscated in the app's build, its real name was not
 * identified): after the payment page is posted it checks the payment's hash for the merchant key
 * and transaction id with PayU's servers. The gateway is not rebuilt here, so nothing is checked
 * and the payment stays unconfirmed.
 */
public class HashServiceProvider {

    public void checkHash(Activity activity, String merchantKey, String txnId) {
    }
}
