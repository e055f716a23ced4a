/*
 * Drives email login or sign-up and hands the Google and Facebook steps to LoginBaseActivity
 * hooks. The button or the keyboard action calls setSigningIn(true), which validates the form,
 * builds a LoginInfo, stores the request in emailLoginRequest and executes it with
 * emailLoginCallback. The callback clears the request, then routes to onLoginResponse or
 * onLoginError. On success the user is tagged with loginSource, the login or sign-up is reported,
 * and finishLogin sets the result. loginSource is written when a login starts and read when it
 * ends, and emailLoginRequest lets onStart resend a request that onStop unsubscribed.
 */
package com.dallezo.traveller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dallezo.traveller.model.FBUser;
import com.dallezo.traveller.model.GoogleUser;
import com.dallezo.traveller.model.LoginAPIResponse;
import com.dallezo.traveller.model.LoginInfo;
import com.dallezo.traveller.ui.ForgotPasswordFragment;
import com.dallezo.traveller.utils.AccountUtils;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.UserProfileLoader;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.TTEditText;
import com.facebook.FacebookException;

import rx.Subscription;
import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.LoginRequest;

/**
 * The login screen: Google, Facebook, or email and password. SignUpActivity reuses the layout and
 * shows the name and password-confirmation fields; with the name shown this screen registers the
 * account instead.
 * Extras: launch_home (default true) opens HomeActivity after login, unless the caller asked for
 * the result with ARG_INAPPBROWSER_FRAG. Either way the result is RESULT_OK with the "email".
 */
public class LoginActivity extends LoginBaseActivity implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<AccountUtils.UserProfile> {

    /**
     * Never assigned in this class, so it stays null here; whether it is set and visible decides
     * sign-up versus login everywhere below.
     */
    protected TTEditText nameField;
    protected TTEditText emailField;
    protected EditText loginPasswordField;
    /**
     * Shown and hidden only through setLoading.
     */
    private View progressView;
    /**
     * Written when a login starts and read on its response or failure, both for the user record
     * and for tracking.
     */
    private String loginSource;
    /**
     * Non-null only while an email request is pending; the callback clears it, and onStart resends
     * it while it is set.
     */
    private LoginRequest emailLoginRequest;
    /**
     * Subscription of the latest execute call; onStop unsubscribes it.
     */
    private Subscription emailLoginHandle;

    /**
     * Both branches clear the stored request first, so onStart cannot resend a request that has
     * already been answered.
     */
    private ApiCallback<LoginAPIResponse> emailLoginCallback = new ApiCallback<LoginAPIResponse>() {
        @Override
        protected void onSuccess(LoginAPIResponse response) {
            emailLoginRequest = null;
            onLoginResponse(response);
        }

        @Override
        protected void onFailure(ApiError error) {
            emailLoginRequest = null;
            onLoginError(error);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setPageFullName(Autils.pageFullName("Login Page"));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emailField = (TTEditText) findViewById(R.id.email);
        loginPasswordField = (EditText) findViewById(R.id.login_password);
        // Only the password field submits from the keyboard.
        bindImeAction(loginPasswordField);
        progressView = findViewById(R.id.progress_layout);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_google_login).setOnClickListener(this);
        findViewById(R.id.btn_facebook_login).setOnClickListener(this);
        findViewById(R.id.forgot_password).setOnClickListener(this);

        // Set up here, before any click can start a Google or Facebook login.
        setupGoogleClients();
        setupFacebook();
        // Offers the email of the device owner's profile.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // If onStop dropped an unanswered request, it is executed again and the progress is shown:
        // leave mid-request, come back, and the same request goes out again.
        if (emailLoginRequest != null) {
            setLoading(true);
            emailLoginHandle = getApiClient().execute(emailLoginRequest, emailLoginCallback);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The request is kept, so onStart sends it again.
        if (emailLoginHandle != null) {
            emailLoginHandle.unsubscribe();
        }
    }

    /**
     * The keyboard's action key submits the form.
     */
    protected void bindImeAction(TextView field) {
        field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers the Enter key of a hardware keyboard; returning true consumes
                // the action so nothing else handles it.
                if (actionId == R.id.login || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    setSigningIn(true);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The switch works on view ids; any other id does nothing.
        switch (view.getId()) {
            case R.id.btn_login:
                setSigningIn(true);
                break;
            case R.id.btn_google_login:
                startGoogleSignIn();
                break;
            case R.id.btn_facebook_login:
                loginWithFacebook();
                break;
            case R.id.forgot_password:
                Bundle args = new Bundle();
                // The forgot-password form starts with the trimmed email; addToBackStack lets Back
                // remove the fragment and return to this form.
                args.putString("email", emailField.getText().toString().trim());
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, ForgotPasswordFragment.newInstance(args), "ForgotPasswordFragment")
                        .addToBackStack(null)
                        .commit();
                break;
        }
    }

    /**
     * Sends the email form: with the name field shown (sign-up) it registers name, email and
     * password, otherwise it logs in with email and password. false only hides the progress.
     */
    public void setSigningIn(boolean signingIn) {
        if (!signingIn) {
            setLoading(false);
            return;
        }
        String email = emailField.getText().toString().trim();
        String password = loginPasswordField.getText().toString();
        // Decided again on every call from the name field's visibility.
        boolean isSignUp = nameField != null && nameField.getVisibility() == View.VISIBLE;
        String error = null;
        EditText errorField = null;
        // The email is checked first, and the password only once the email is valid, so at most
        // one error shows at a time.
        if (!UtilFunctions.isValidEmail(email)) {
            error = getString(R.string.error_invalid_email);
            errorField = emailField;
        } else if (!UtilFunctions.isLongerThanFive(password)) {
            error = getString(R.string.error_invalid_password);
            errorField = loginPasswordField;
        }
        if (error != null) {
            // The error is put on the field and focus moves there; the failure is tracked as
            // "Validation" and no request is sent.
            errorField.setError(error);
            errorField.requestFocus();
            trackFailure(Autils.buildEventOriginUri(getPageFullName(), "", "", ""), getPageFullName(),
                    error, "SOURCE_EMAIL", "Validation", isSignUp);
            return;
        }
        // Set before the request goes out, so the response handlers tag and track it correctly.
        loginSource = "SOURCE_EMAIL";
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.loginType = "email";
        loginInfo.user = new LoginInfo.User(email, password);
        if (isSignUp) {
            loginInfo.commit = "Sign up";
            loginInfo.user.name = nameField.getText().toString().trim();
            // On sign-up, the confirmation is read from the R.id.password view.
            loginInfo.user.confirmPassword = ((TextView) findViewById(R.id.password)).getText().toString();
        } else {
            loginInfo.commit = "Log in";
        }
        // Stored before execute so that onStart can resend it if the activity stops before an
        // answer arrives.
        emailLoginRequest = new LoginRequest(loginInfo);
        setLoading(true);
        emailLoginHandle = getApiClient().execute(emailLoginRequest, emailLoginCallback);
    }

    @Override
    protected void onLoginResponse(LoginAPIResponse response) {
        setLoading(false);
        // Success needs a response, success exactly TRUE (a null flag counts as failure) and a
        // user.
        if (response != null && Boolean.TRUE.equals(response.success) && response.user != null) {
            response.user.loginSource = loginSource;
            onLoginSuccess(response.user);
            String origin = Autils.buildEventOriginUri(getPageFullName(), "", "", "");
            if (nameField != null && nameField.getVisibility() == View.VISIBLE) {
                onUserSignUp(origin, getPageFullName(), loginSource);
            } else {
                onUserLogin(origin, getPageFullName(), loginSource);
            }
            // Called after tracking, because it finishes the activity.
            finishLogin(response.user.email);
        } else {
            // When the response is null or carries no error text, the generic
            // unprocessable-request message is shown instead.
            onError(response == null || TextUtils.isEmpty(response.error)
                    ? getString(R.string.msg_unprocessible_request) : response.error);
        }
    }

    @Override
    protected void onLoginError(ApiError error) {
        setLoading(false);
        // The failure is tracked as "Server Error", with the sign-up flag read from the name
        // field's visibility.
        String message = getErrorMessage(error);
        showAlertDialog(message);
        trackFailure(Autils.buildEventOriginUri(getPageFullName(), "", "", ""), getPageFullName(), message,
                loginSource, "Server Error", nameField != null && nameField.getVisibility() == View.VISIBLE);
    }

    /**
     * Returns the email to the caller, and opens home first when the caller asked for it.
     */
    private void finishLogin(String email) {
        Intent intent = getIntent();
        // Home opens when launch_home is absent or true and ARG_INAPPBROWSER_FRAG is not true.
        // CLEAR_TOP closes whatever sits above an existing HomeActivity in the task.
        if (intent.getBooleanExtra("launch_home", true) && !intent.getBooleanExtra("ARG_INAPPBROWSER_FRAG", false)) {
            Intent home = new Intent(this, HomeActivity.class);
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.putExtra("show_splash", false);
            startActivity(home);
        }
        Intent result = new Intent();
        result.putExtra("email", email);
        // The email result is set whether or not home was opened.
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onGoogleSignInError() {
        // A failed Google sign-in only hides the progress.
        setLoading(false);
    }

    @Override
    protected void onFacebookNoEmail() {
        setLoading(false);
        // Facebook gave no email, so a dialog asks for one.
        showEmailAlertDialog();
    }

    @Override
    protected void onFacebookCancel() {
        setLoading(false);
    }

    @Override
    protected LoginRequest startFacebookLogin(FBUser user) {
        setLoading(true);
        loginSource = "SOURCE_FACEBOOK";
        // The source is set before the request is returned for the base class, so the response is
        // tagged "SOURCE_FACEBOOK".
        return new LoginRequest(user);
    }

    @Override
    protected LoginRequest startGoogleLogin(GoogleUser user) {
        setLoading(true);
        loginSource = "SOURCE_GOOGLE";
        // Same as for Facebook, tagged "SOURCE_GOOGLE".
        return new LoginRequest(user);
    }

    @Override
    protected void onError(String errorMsg) {
        setLoading(false);
        // A null message only hides the progress, without showing a dialog.
        if (errorMsg != null) {
            showAlertDialog(errorMsg);
        }
    }

    @Override
    protected void onFacebookError(FacebookException error) {
        setLoading(false);
    }

    @Override
    protected void setLoading(boolean loading) {
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public Loader<AccountUtils.UserProfile> onCreateLoader(int id, Bundle args) {
        return new UserProfileLoader(this);
    }

    /**
     * Fills the email field with the device owner's primary email, unless something was typed.
     */
    @Override
    public void onLoadFinished(Loader<AccountUtils.UserProfile> loader, AccountUtils.UserProfile data) {
        // Fills the field only while it is empty, so an email typed before the profile loads is
        // kept.
        if (data != null && TextUtils.isEmpty(emailField.getText()) && data.getPrimaryEmail() != null) {
            emailField.setText(data.getPrimaryEmail());
        }
    }

    @Override
    public void onLoaderReset(Loader<AccountUtils.UserProfile> loader) {
    }
}
