package com.payu.custombrowser;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Stand-in for the PayU Custom Browser 5.x Bank fragment, the help panel (OTP reading, bank page
 * shortcuts) shown over the payment WebView. PayU is a payment gateway and is not rebuilt: the
 * panel has no help to offer, so once its host is ready it reports help unavailable. The host
 * implements the abstract callbacks; the arguments name the host's views (webView, tranLayout,
 * mainLayout) and the transaction (txnid, merchantid).
 */
public abstract class Bank extends Fragment {

    public abstract void registerBroadcast(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter);

    public abstract void unregisterBroadcast(BroadcastReceiver broadcastReceiver);

    public abstract void onHelpUnavailable();

    public abstract void onBankError();

    public abstract void onHelpAvailable();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onHelpUnavailable();
    }
}
