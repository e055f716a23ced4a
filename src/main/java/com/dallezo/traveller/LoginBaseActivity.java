/*
 * Drives Google and Facebook sign-in and sign-out for subclasses. Each provider's account data is
 * copied into a GoogleUser or FBUser and passed to the abstract startGoogleLogin or
 * startFacebookLogin hook, which returns a LoginRequest. That request is sent through the API
 * client, and the outcome goes to onLoginResponse or onLoginError. setupGoogleClients and
 * setupFacebook must run before onStart and onActivityResult rely on googleSignInClient and
 * callbackManager. Pending login and sign-out requests live in fields: their subscriptions are
 * cancelled in onStop and re-sent in onStart while the field is still set. Sign-out clears stored
 * login data, broadcasts a local intent, resets the API client and notifies an optional
 * LogoutListener.
 */
package com.dallezo.traveller;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;
import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.FBUser;
import com.dallezo.traveller.model.GoogleUser;
import com.dallezo.traveller.model.LoginAPIResponse;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.ui.AlertDialogFragment;
import com.dallezo.traveller.ui.EmailAlertDialog;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.MAnalytics;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.utils.UtilFunctions;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.ApiClient;
import unnamed.ApiError;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.auth.api.Auth;
import com.facebook.CallbackManager;
import unnamed.BuildFlags;
import unnamed.EmailRequest;
import unnamed.EventParam;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.facebook.GraphResponse;
import android.support.v4.content.LocalBroadcastManager;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.facebook.login.LoginManager;
import unnamed.LoginRequest;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnCompleteListener;
import rx.Subscription;
import com.google.android.gms.tasks.Task;
import unnamed.TrackEvent;

/**
 * Base Activity to handle facebook and google login
 */
public abstract class LoginBaseActivity extends CommentActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, AlertDialogFragment.ButtonClickListener {
    final private static String LOG_TAG = LoginBaseActivity.class.getSimpleName();
    protected GoogleApiClient googleApiClient;
    protected GoogleSignInClient googleSignInClient;
    /**
     * Set through setSigningIn, which also drives setLoading; onStart passes the current value
     * back to setLoading before a silent sign-in, so an interactive sign-in already under way
     * keeps its loading state.
     */
    public boolean signingIn = false;
    /**
     * Forwards fused location updates to the overridable onLocation; onDestroy removes updates
     * with this same instance.
     */
    protected LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onLocation(location);
        }
    };
    private CallbackManager callbackManager;
    /**
     * Registered with LoginManager in setupFacebook and invoked only after onActivityResult hands
     * Facebook results to callbackManager.
     */
    private FacebookCallback facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            if (BuildFlags.DEBUG)
                LogUtils.debug(LOG_TAG, "Login result " + loginResult);
            handleFacebookResult(loginResult);
        }

        @Override
        public void onCancel() {
            onFacebookCancel();
        }

        @Override
        public void onError(FacebookException error) {
            error.printStackTrace();
            LogUtils.e(LOG_TAG, "FB Login error " + error);
            onFacebookError(error);
            // On a Facebook error the user sees an alert, the partial Facebook session is logged
            // out so a retry starts fresh, and the failure is tracked as a login rather than a
            // sign-up.
            showAlertDialog(getString(R.string.LOG_SIGN_UP_FAILED, "Facebook"));
            LoginManager.getInstance().logOut();
            trackFailure(Autils.getEventOriginUri(getScreenName(), "", "", ""), getScreenName(), getString(R.string.LOG_SIGN_UP_FAILED, "Facebook"), "SOURCE_FACEBOOK", "Validation", false);
        }
    };
    private ProgressDialog progressDialog;
    private Subscription signOutRequestHandle;
    private Subscription loginRequestHandle;
    private LogoutListener logoutListener;
    /**
     * Kept until the login callback fires so that onStart can re-execute it if the activity was
     * stopped and the subscription cancelled before a response arrived.
     */
    private LoginRequest pendingLoginRequest;
    /**
     * Cleared only in apiResponseCallback.onSuccess; after a failure it stays set, so the next
     * onStart sends the sign-out request again.
     */
    private EmailRequest emailRequest;
    private ApiCallback<APIResponse> apiResponseCallback = new ApiCallback<APIResponse>() {
        @Override
        public void onSuccess(APIResponse apiResponse) {
            showProgress(false);
            emailRequest = null;
            // The signed-out snackbar and onLoggedOut run whatever success flag the response
            // carries.
            if (apiResponse != null && apiResponse.success) {
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.LOG_SIGNED_OUT), Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.LOG_SIGNED_OUT), Snackbar.LENGTH_SHORT).show();
            }
            onLoggedOut();
        }

        @Override
        public void onFailure(ApiError error) {
            showProgress(false);
            // A failed sign-out call only hides progress and shows the parsed error; local login
            // data is not cleared here.
            String message = parseErrorMessage(error, false, false);
            showSnackbar(message);
        }
    };
    private ApiCallback<LoginAPIResponse> loginResponseCallback = new ApiCallback<LoginAPIResponse>() {
        @Override
        protected void onSuccess(LoginAPIResponse response) {
            super.onSuccess(response);
            pendingLoginRequest = null;
            // On success the request stored under getRequestKey() is dropped from the API client
            // before subclasses see the response.
            getApiClient().removeRequest(getRequestKey());
            onLoginResponse(response);
        }

        @Override
        protected void onFailure(ApiError error) {
            super.onFailure(error);
            pendingLoginRequest = null;
            // On failure only the pending request is cleared; the stored request key is left in
            // place.
            onLoginError(error);
        }
    };

    protected abstract void onGoogleSignInError();

    protected abstract void onFacebookNoEmail();

    protected abstract void onFacebookCancel();

    protected abstract LoginRequest startFacebookLogin(FBUser user);

    protected abstract LoginRequest startGoogleLogin(GoogleUser user);

    protected abstract void onError(String errorMsg);

    protected abstract void onFacebookError(FacebookException error);

    protected abstract void setLoading(boolean loading);

    /**
     * Default no-op; subclasses override it to act on a successful login response.
     */
    protected void onLoginResponse(LoginAPIResponse loginResponse) {

    }

    /**
     * Default no-op; subclasses override it to report a failed login call.
     */
    protected void onLoginError(ApiError error) {

    }

    protected void onGoogleAccount(GoogleSignInAccount account) {
        loginWithGoogle(account);
    }

    /**
     * Does nothing when a user is already logged in, so a cached Google account found in onStart
     * does not start a second login. The same account values fill both extraInfo.rawInfo and info,
     * and a missing photo URL becomes a null image.
     */
    protected void loginWithGoogle(GoogleSignInAccount account) {
        if (getLoggedInUser() == null) {
            GoogleUser googleUser = new GoogleUser();
            googleUser.credentials = new GoogleUser.Credentials();
            googleUser.authToken = account.getIdToken();
            googleUser.extraInfo = new GoogleUser.ExtraInfo();
            googleUser.extraInfo.rawInfo = new GoogleUser.ExtraInfo.RawInfo();
            googleUser.extraInfo.rawInfo.email = account.getEmail();
            googleUser.extraInfo.rawInfo.familyName = account.getFamilyName();
            googleUser.extraInfo.rawInfo.name = account.getDisplayName();
            Uri profileImgUri = account.getPhotoUrl();
            googleUser.extraInfo.rawInfo.picture = profileImgUri != null ? profileImgUri.toString() : null;
            googleUser.info = new GoogleUser.Info();
            googleUser.info.email = account.getEmail();
            // With no given name, firstName is built from the email by buildDisplayName, with
            // empty first and last names passed in.
            if (TextUtils.isEmpty(account.getGivenName()))
                googleUser.info.firstName = UtilFunctions.buildDisplayName("", "", googleUser.info.email);
            else googleUser.info.firstName = account.getGivenName();
            googleUser.info.lastName = account.getFamilyName();
            googleUser.info.image = profileImgUri != null ? profileImgUri.toString() : null;
            googleUser.info.name = account.getDisplayName();
            googleUser.provider = "google_oauth2";
            googleUser.uid = account.getId();
            // startGoogleLogin may return null, in which case startLoginRequest sends nothing.
            startLoginRequest(startGoogleLogin(googleUser));
        }
    }

    /**
     * A result without an access token ends the flow silently, and no subclass callback runs.
     */
    protected void handleFacebookResult(LoginResult loginResult) {
        if (loginResult.getAccessToken() != null)
            onSupportClicked();
    }

    private void onSupportClicked() {
        // Fetches the current user's profile with the token that LoginManager just stored; the
        // requested fields are set below before the async call.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (response.getError() == null) {
                    if (BuildFlags.DEBUG)
                        LogUtils.debug(LOG_TAG, "Facebook response " + response.getJSONObject());

                    try {
                        JSONObject profile = response.getJSONObject();
                        FBUser fbUser = new FBUser();
                        fbUser.credentials = new FBUser.Credentials();
                        fbUser.authToken = AccessToken.getCurrentAccessToken().getToken();
                        fbUser.extraInfo = new FBUser.ExtraInfo();
                        fbUser.extraInfo.rawInfo = new FBUser.ExtraInfo.RawInfo();
                        // Email is read with optString, so a missing email gives an empty string.
                        // The name and id fields use getString and throw JSONException when
                        // absent; for example, a profile without last_name lands in the catch
                        // block, which reports an error, logs out and tracks the failure.
                        fbUser.extraInfo.rawInfo.email = profile.optString("email");
                        fbUser.extraInfo.rawInfo.firstName = profile.getString("first_name");
                        fbUser.extraInfo.rawInfo.lastName = profile.getString("last_name");
                        fbUser.extraInfo.rawInfo.name = profile.getString("name");
                        fbUser.extraInfo.rawInfo.id = profile.getString("id");
                        fbUser.info = new FBUser.Info();
                        fbUser.info.email = profile.optString("email");
                        fbUser.info.firstName = profile.getString("first_name");
                        fbUser.info.lastName = profile.getString("last_name");
                        // The picture URL is built from the Facebook id rather than read from the
                        // profile response.
                        fbUser.info.image = "http://graph.facebook.com/" + profile.getString("id") + "/picture?type=large";
                        fbUser.info.name = profile.getString("name");
                        fbUser.provider = "facebook";
                        fbUser.uid = profile.getString("id");
                        // A login request is sent only when Facebook returned an email; otherwise
                        // the subclass is told and the Facebook session is logged out.
                        if (!TextUtils.isEmpty(fbUser.extraInfo.rawInfo.email))
                            startLoginRequest(startFacebookLogin(fbUser));
                        else {
                            LogUtils.e(LOG_TAG, "User email id is not found from facebook account");
                            onFacebookNoEmail();
                            LoginManager.getInstance().logOut();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onError(getString(R.string.LOG_SIGN_UP_FAILED, "Facebook"));
                        LoginManager.getInstance().logOut();
                        trackFailure(Autils.getEventOriginUri(getScreenName(), "", "", ""), getScreenName(), getString(R.string.LOG_SIGN_UP_FAILED, "Facebook"), "SOURCE_FACEBOOK", "Validation", false);
                    }
                } else {
                    // A Graph error passes its message to onError and logs out, but unlike the
                    // catch block it records no failure event.
                    LogUtils.e(LOG_TAG, " Facebook response error " + response.getError().getErrorMessage());
                    onError(response.getError().getErrorMessage());
                    LoginManager.getInstance().logOut();
                }
            }
        });
        Bundle params = new Bundle();
        // The email field is only filled when the email permission asked for in loginWithFacebook
        // was granted.
        params.putString("fields", "id,name,link,first_name,last_name,gender,email");
        request.setParameters(params);
        request.executeAsync();
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
        LogUtils.e(LOG_TAG, "onConnectionSuspended ");
    }

    protected void onLocation(Location location) {

    }

    public boolean isGooglePlayServicesAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed before the activity is torn down, so its window is not
        // leaked.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
        // Location updates are removed and the client disconnected only while it is still
        // connected.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onLoginLogout() {
        super.onLoginLogout();
    }

    /**
     * The ID token is requested with the server client id from resources; loginWithGoogle sends it
     * as authToken. enableAutoManage ties the client's connection to this activity's lifecycle,
     * with this activity as the failure listener.
     */
    protected void setupGoogleClients() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("profile"))
                .requestProfile()
                .requestEmail()
                .requestIdToken(getString(R.string.GOOGLE_SERVER_CLIENT_ID))
                .build();
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(LocationServices.API)
                .addApi(Auth.GOOGLE_SIGN_IN_API)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    protected void setupFacebook() {
        // The SDK is initialised only once per process; the callback manager is recreated for each
        // activity that calls this.
        if (!FacebookSdk.isInitialized())
            FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
    }

    public void loginWithFacebook() {
        // The email permission is needed for the non-empty email check before a Facebook login
        // request is sent.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    public void startGoogleSignIn() {
        setSigningIn(true);
        signingIn = true;
        startGoogleSignInIntent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-sends a sign-out request that onStop interrupted; the progress dialog is reshown only
        // if showProgress created it earlier.
        if (emailRequest != null) {
            if (progressDialog != null)
                progressDialog.show();
            signOutRequestHandle = getApiClient().execute(emailRequest, apiResponseCallback);
        }
        if (pendingLoginRequest != null)
            loginRequestHandle = getApiClient().execute(pendingLoginRequest, loginResponseCallback);

        // Without Play Services no Google check runs. A cached account is handled directly;
        // otherwise a silent sign-in is tried. A failed silent sign-in only clears loading and
        // prints the exception, showing no alert.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {

            GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(this);
            if (acc != null) {
                handleSignInResult(acc, true);
            } else {
                setSigningIn(signingIn);
                Task<GoogleSignInAccount> task = googleSignInClient.silentSignIn();
                task.addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        setSigningIn(false);
                        try {
                            GoogleSignInAccount account = task.getResult(ApiException.class);
                            handleSignInResult(account, true);
                        } catch (ApiException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The request fields are kept, so onStart re-executes whichever requests are still
        // pending.
        if (signOutRequestHandle != null)
            signOutRequestHandle.unsubscribe();
        if (loginRequestHandle != null)
            loginRequestHandle.unsubscribe();
    }

    private void setSigningIn(boolean signingIn) {
        this.signingIn = signingIn;
        setLoading(this.signingIn);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This code matches the one passed in startGoogleSignInIntent.
        if (requestCode == 49404) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                handleSignInResult(task.getResult(ApiException.class), false);
            } catch (ApiException e) {
                e.printStackTrace();
                // Passing a null account with showRetryDialog false sends handleSignInResult to
                // its alert-and-tracking branch.
                setSigningIn(false);
                handleSignInResult(null, false);
            }
        } else if (requestCode == 64206) {
            // Every result for this code is passed to the Facebook callback manager.
            if (callbackManager == null)
                LogUtils.e(LOG_TAG, "Facebook call back manager null ");
            else
                callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * With showRetryDialog true (the onStart paths) or a non-null account, the account goes to
     * onGoogleAccount, or a null account goes to onGoogleSignInError. Only a null account with
     * showRetryDialog false, which is the failed interactive sign-in, shows the failure alert and
     * tracks a server error with a fixed error code.
     */
    private void handleSignInResult(GoogleSignInAccount account, boolean showRetryDialog) {
        if (showRetryDialog || account != null) {

            Log.d(LOG_TAG, new StringBuilder().append("handleSignInResult:").append(account == null ? "true" : "false").toString());
            if (account != null)
                onGoogleAccount(account);
            else {
                onGoogleSignInError();
                setLoading(false);
            }
            signingIn = false;
        } else {
            setLoading(false);
            showAlertDialog(getString(R.string.LOG_SIGN_UP_FAILED, "Google"));
            String errorMessage = getString(R.string.LOG_SIGN_UP_FAILED, "Google");
            trackFailureWithCode(Autils.getEventOriginUri(getScreenName(), "", "", ""), getScreenName(), errorMessage, "SOURCE_GOOGLE", "Server Error", false, String.valueOf(700));
        }
    }

    /**
     * The result comes back through onActivityResult under the same request code.
     */
    private void startGoogleSignInIntent() {
        startActivityForResult(googleSignInClient.getSignInIntent(), 49404);
    }

    /**
     * When the Google sign-out completes, the subclass's Google error hook runs, progress is shown
     * and the server logout request is started. If googleSignInClient is null, no logout request
     * is sent from here.
     */
    private void signOutGoogle() {
        signingIn = false;
        if (googleSignInClient != null) {
            googleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    onGoogleSignInError();
                    showProgress(true);
                    startLogoutRequest();
                }
            });
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(LOG_TAG, "onConnectionFailed:" + connectionResult);
        setLoading(false);
    }

    @Override
    public boolean onButtonClicked(String id, Bundle arguments, int which) {
        // The id matches arg_id set in showAlertDialog, so any button on that alert clears the
        // loading state. Returning false leaves further handling to the dialog.
        if ("5688".equals(id)) {
            setLoading(false);
        }
        return false;
    }

    /**
     * Requires a logged-in user, because its email is read directly. Local logout data is cleared
     * right away without waiting for the server; the response callback calls onLoggedOut again.
     */
    private void startLogoutRequest() {
        emailRequest = new EmailRequest(getLoggedInUser().email);
        signOutRequestHandle = getApiClient().execute(emailRequest, apiResponseCallback);
        onLoggedOut();
    }

    protected void showSnackbar(String message) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Does nothing when no user is stored. Offline, the Google and Facebook sessions are dropped
     * and local data cleared at once. Online, a Google user goes through signOutGoogle, whose
     * completion starts the server logout. A Facebook user, or any other source, gets the server
     * logout directly, after the Facebook logout in the Facebook case.
     */
    public void signOut(boolean hasNetwork, LogoutListener logoutListener) {
        User user = PrefUtils.getUser(this);
        if (null != user) {
            this.logoutListener = logoutListener;
            if (!hasNetwork) {
                signOutGoogle();
                LoginManager.getInstance().logOut();
                onLoggedOut();
            } else if (user.loginSource.equals("Google") || user.loginSource.equals("SOURCE_GOOGLE")) {
                showProgress(true);
                signOutGoogle();
            } else if (user.loginSource.equals("Facebook") || user.loginSource.equals("SOURCE_FACEBOOK")) {
                LoginManager.getInstance().logOut();
                showProgress(true);
                startLogoutRequest();
            } else {
                showProgress(true);
                startLogoutRequest();
            }
        }
    }

    /**
     * A single lazily built dialog is reused for every sign-out. Cancelling it cancels the
     * sign-out request and still clears local login data.
     */
    private void showProgress(boolean showProgress) {
        if (showProgress) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Sign Out");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (null != signOutRequestHandle)
                            signOutRequestHandle.unsubscribe();
                        onLoggedOut();
                    }
                });
                progressDialog.show();
            } else if (!progressDialog.isShowing())
                progressDialog.show();
        } else if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Clears stored login data, the referral dialog flag and the session token, then broadcasts
     * the local intent and resets the shared API client before the listener is told.
     */
    protected void onLoggedOut() {
        PrefUtils.clearLoginData(this);
        PrefUtils.clearUserData(LoginBaseActivity.this);
        PrefUtils.removeKey(this, "key_referral_dialog");
        PrefUtils.saveSessionToken(getAppContext(), null);
        Intent intent = new Intent("com.dallezo.traveler.action.logged_in");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        ApiClient.getInstance().reset();
        if (logoutListener != null) logoutListener.onComplete();
    }

    /**
     * A non-cancellable alert whose id lets onButtonClicked clear the loading state when it is
     * dismissed.
     */
    public void showAlertDialog(String message) {
        Bundle arguments = new Bundle();
        arguments.putString("arg_title", getString(R.string.LOG_ATTENTION));
        arguments.putString("arg_message", message);
        arguments.putBoolean("arg_cancellable", false);
        arguments.putString("arg_positive_button", getString(android.R.string.ok));
        arguments.putString("arg_id", "5688");
        showDialogFragment(AlertDialogFragment.newInstance(arguments), "AlertDialogFragment");
    }

    protected void showEmailAlertDialog() {
        EmailAlertDialog emailAlertDialog = EmailAlertDialog.newInstance(getScreenName());
        emailAlertDialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * A null request from the subclass hook is ignored. Otherwise the request is kept as pending
     * and sent with the "Login" tag and a 60000 ms timeout.
     */
    private void startLoginRequest(LoginRequest loginRequest) {
        if (loginRequest != null) {
            pendingLoginRequest = loginRequest;
            loginRequestHandle = getApiClient().execute(pendingLoginRequest, "Login", 60000L, loginResponseCallback);
        }
    }

    /**
     * The annotations name the event and its parameter keys; login and sign-up both forward to
     * completeRegistration, whose body only logs.
     */
    @TrackEvent("Logged In")
    protected void onUserLogin(@EventParam("event_origin_uri") String origin,
                               @EventParam("page_fullname") String screenName,
                               @EventParam("login_source") String loginSource) {
        completeRegistration(origin, screenName, loginSource);
    }

    @TrackEvent("Signed Up")
    protected void onUserSignUp(@EventParam("event_origin_uri") String origin,
                                @EventParam("page_fullname") String screenName,
                                @EventParam("signup_source") String loginSource) {
        completeRegistration(origin, screenName, loginSource);
    }

    @TrackEvent("fb_mobile_complete_registration")
    protected void completeRegistration(@EventParam("event_origin_uri") String origin,
                                        @EventParam("page_fullname") String screenName,
                                        @EventParam("signup_source") String loginSource) {
        LogUtils.debug(LOG_TAG, "completeRegistration");
    }

    /**
     * Same as trackFailureWithCode with no error code, so the error event carries no error_code
     * entry.
     */
    protected void trackFailure(String eventOriginUri, String fullPageName, String failureMsg, String loginSource,
                                String category, boolean isSignUp) {
        trackFailureWithCode(eventOriginUri, fullPageName, failureMsg, loginSource, category, isSignUp, null);
    }

    /**
     * Sends two events: a login-form or register-form failure event chosen by isSignUp, and a
     * generic Error event. error_code is added to the Error event only when it is non-empty.
     */
    protected void trackFailureWithCode(String eventOriginUri, String fullPageName, String failureMsg, String loginSource,
                                        String category, boolean isSignUp, String errorCode) {
        HashMap<String, Object> failureProps = new HashMap<>(4);
        failureProps.put("event_origin_uri", eventOriginUri);
        failureProps.put("page_fullname", fullPageName);
        failureProps.put("failure_message", failureMsg);
        failureProps.put("login_source", loginSource);
        MAnalytics.create().setSegment(true).setCleverTap(false).trackEvent(isSignUp ? "Register Form Failed" : "Login Form Failed", failureProps);
        HashMap<String, Object> errorProps = new HashMap<>(4);
        errorProps.put("label", isSignUp ? "Signup Failed" : "Login Failed");
        errorProps.put("error_msg", failureMsg);
        errorProps.put("event_origin_uri", eventOriginUri);
        errorProps.put("page_fullname", fullPageName);
        errorProps.put("prop_1", loginSource);
        if (!TextUtils.isEmpty(errorCode)) {
            errorProps.put("error_code", errorCode);
        }
        errorProps.put("error_category", category);
        MAnalytics.create().setSegment(true).setCleverTap(false).trackEvent("Error", errorProps);
    }

    /**
     * Notified at the end of onLoggedOut, which one sign-out can trigger more than once
     * (immediately, from the response callback, or on dialog cancel).
     */
    public interface LogoutListener {
        void onComplete();
    }

}
