/*
 * Connects the system's account framework to an authenticator that offers almost nothing. onCreate
 * builds the authenticator, and onBind hands out its binder. getAccount rebuilds the single
 * account of this type from the same fixed name and type on every call.
 */
package com.dallezo.traveller.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The authenticator service of the account the comment sync runs under. The account holds no
 * credentials: the sync's API calls carry the app's own session, so the authenticator has nothing
 * to add, confirm or issue.
 */
public class GenericAccountService extends Service {

    public static final String ACCOUNT_TYPE = "com.dallezo.traveller.account";
    private static final String ACCOUNT_NAME = "Traveller";

    private Authenticator authenticator;

    public static Account getAccount() {
        // Account objects with equal name and type are equal, so every call names the same
        // account.
        return new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per service instance, so every bind returns the binder of the same
        // authenticator.
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The framework binds here to reach the authenticator. Its binder carries the framework's
        // calls to the Authenticator methods below.
        return authenticator.getIBinder();
    }

    public static class Authenticator extends AbstractAccountAuthenticator {

        public Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            // These operations throw because the account has no properties, tokens or credentials
            // to show or change.
            throw new UnsupportedOperationException();
        }

        // The app adds its account itself (SyncRequester); none is added from Settings.
        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                                 String authTokenType, String[] requiredFeatures, Bundle options) {
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                                   String authTokenType, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                        String authTokenType, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            // Every feature asked about is reported absent, so a features query returns false
            // instead of failing.
            Bundle result = new Bundle();
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
            return result;
        }
    }
}
