package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.os.Bundle;

import com.dallezo.traveller.app.TravellerApplication;

/**
 * Asks the system to run the comment sync (SyncAdapter) now, with the given extras.
 */
public final class SyncRequester {

    private SyncRequester() {
    }

    public static void requestSync(Account account, Bundle extras) {
        // The sync account is made on first use; adding it again changes nothing.
        AccountManager.get(TravellerApplication.getInstance()).addAccountExplicitly(account, null, null);
        ContentResolver.setIsSyncable(account, TravellerContract.AUTHORITY, 1);
        Bundle settings = new Bundle(extras);
        // A user-asked sync runs at once, even with background sync off.
        settings.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settings.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(account, TravellerContract.AUTHORITY, settings);
    }
}
