/*
 * Turns the inherited login screen into a sign-up form by showing the name, password and
 * strength-indicator views, relabelling buttons and headings, and turning terms links into in-app
 * pages. A coloured indicator checks the password against the inherited loginPasswordField while
 * the user types and when focus changes. setSigningIn validates the fields before handing off to
 * the parent's sign-in. The login button opens LoginActivity for result 100, and a successful
 * result is passed back to this screen's caller with the email.
 */
package com.dallezo.traveller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.newrelic.agent.android.instrumentation.Trace;
import com.dallezo.traveller.utils.AccountUtils;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.PasswordEditText;
import com.dallezo.traveller.view.TTEditText;
import com.dallezo.traveller.view.TTTextView;

import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import unnamed.EventParam;
import unnamed.TrackEvent;

@DeepLink(value = {"http://app.example/users/sign_up", "https://app.example/users/sign_up", "tt://app.example/users/sign_up"})
public class SignUpActivity extends LoginActivity {

    private PasswordEditText passwordField;
    private View passwordIndicator;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setPageFullName(Autils.pageFullName("SignUp Page"));
        // The inherited layout is reused, so views are hidden, shown and relabelled here rather
        // than inflated separately.
        findViewById(R.id.logo).setVisibility(View.GONE);
        Button signUpButton = (Button) findViewById(R.id.btn_login);
        signUpButton.setText("Sign Up");

        signUpButton.setBackgroundResource(R.drawable.tt_button_transparent_selector);

        Button loginButton = (Button) findViewById(R.id.sign_up_login_button);
        loginButton.setVisibility(View.VISIBLE);
        loginButton.setText("LOGIN");
        loginButton.setBackgroundResource(R.drawable.tt_button_orange_selector);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped button's label becomes part of the event origin URI sent with the
                // tracking event.
                String who = ((TextView) v).getText().toString();
                String eventOriginUri = Autils.buildEventOriginUri(getPageFullName(), "", "", who);
                openLoginScreen(eventOriginUri, getPageFullName());
            }
        });

        ((TextView) findViewById(R.id.login_heading)).setText("Please Sign up to allow us serve you better");
        ((TextView) findViewById(R.id.social_login_heading)).setText("Sign up with");
        ((TextView) findViewById(R.id.email_login_heading)).setText("Or Sign up with email");

        nameField = (TTEditText) findViewById(R.id.et_name);
        nameField.setVisibility(View.VISIBLE);
        emailField.setHint(R.string.your_email_hint);
        passwordField = (PasswordEditText) findViewById(R.id.password);
        passwordField.setVisibility(View.VISIBLE);
        passwordField.setImeActionLabel(getString(R.string.action_join), 2131297553);
        // The join action label is attached before bindImeAction, so the inherited keyboard-action
        // handling sees this field.
        bindImeAction(passwordField);
        passwordIndicator = findViewById(R.id.password_indicator);
        passwordIndicator.setVisibility(View.VISIBLE);
        passwordField.addTextChangedListener(new TextWatcher() {//Checks for the password validity and marks it accordingly

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // An empty password gives a transparent indicator. Otherwise it shows success only
            // when the confirmation equals the password field text, and error for anything else.
            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed on each edit of passwordField; the length check appears only in the
                // focus listener below.
                if (TextUtils.isEmpty(s))
                    passwordIndicator.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                else {
                    Editable emailEditable = loginPasswordField.getText();
                    passwordIndicator.setBackgroundColor(!emailEditable.toString().equals(s.toString()) ? ContextCompat.getColor(getContext(), R.color.user_profile_error)
                            : ContextCompat.getColor(getContext(), R.color.user_profile_success));
                }
            }
        });
        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Uses stricter rules than the text watcher. Success needs both isLongerThanFive
                // and an exact match with loginPasswordField, while losing focus or an empty field
                // clears the colour.
                Editable s = passwordField.getText();
                if (hasFocus && !TextUtils.isEmpty(s)) {
                    Editable emailEditable = loginPasswordField.getText();
                    passwordIndicator.setBackgroundColor(UtilFunctions.isLongerThanFive(s.toString()) && emailEditable.toString().equals(s.toString()) ? ContextCompat.getColor(getContext(), R.color.user_profile_success)
                            : ContextCompat.getColor(getContext(), R.color.user_profile_error));
                } else
                    passwordIndicator.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            }
        });

        findViewById(R.id.go_to_login_heading).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.go_to_login_heading)).setText("Already have an account?");

        TTTextView termsTextView = (TTTextView) findViewById(R.id.terms_and_condition);
        termsTextView.setLinksClickable(true);
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        termsTextView.setVisibility(View.VISIBLE);
        // LinkMovementMethod above is what lets the clickable spans set here receive taps.
        setHtmlText(termsTextView, getString(R.string.terms_and_conditions));
        onSignupPageViewed(eventOriginUri, getPageFullName());
    }

    @Trace
    @TrackEvent(name = "Login Form Clicked")
    private void openLoginScreen(@EventParam(name = "event_origin_uri") String eventOrigin, @EventParam(name = "page_fullname") String pageName) {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // launch_home is forwarded and defaults to true when this screen was started without it.
        loginIntent.putExtra("launch_home", getIntent().getBooleanExtra("launch_home", true));
        // Request code 100 is matched in onActivityResult.
        startForResult(loginIntent, 100, eventOrigin);
    }

    @Trace
    @TrackEvent(name = "Register Form Viewed")
    private void onSignupPageViewed(@EventParam(name = "event_origin_uri") String eventOriginUri, @EventParam(name = "page_fullname") String pageName) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen("SignUp");
    }

    private void openInAppBrowser(String heading, String url) {
        Intent intent = new Intent(this, InAppBrowserActivity.class);
        intent.putExtra("heading_view", heading);
        intent.putExtra("tag_webview_url", url);
        startActivity(intent);
    }

    // The new span copies the old span's start, end and flags so it covers the same text. Removing
    // the URLSpan leaves only the custom click handler.
    protected void replaceUrlSpan(SpannableStringBuilder spannableStringBuilder,
                                  final URLSpan span) {
        int spanStart = spannableStringBuilder.getSpanStart(span);
        int spanEnd = spannableStringBuilder.getSpanEnd(span);
        int spanFlags = spannableStringBuilder.getSpanFlags(span);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Trace
            @Override
            public void onClick(View widget) {
                // Any URL containing "termcondition" opens the bundled terms page; every other
                // link opens the bundled privacy page.
                if (span.getURL().contains("termcondition")) {
                    openInAppBrowser("Terms and Conditions", "file:///android_asset/tnc.html");
                } else {
                    openInAppBrowser("Privacy Policy", "file:///android_asset/privacy.html");
                }
            }
        };
        spannableStringBuilder.setSpan(clickableSpan, spanStart, spanEnd, spanFlags);
        spannableStringBuilder.removeSpan(span);
    }

    protected void setHtmlText(TextView textView, String text) {
        CharSequence sequence = Html.fromHtml(text);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) { //Loop through each "span" and replace with our own clickable span
            replaceUrlSpan(strBuilder, span);
        }
        textView.setText(strBuilder);
    }

    // The incoming flag is ignored. Checks run in order (email, then password, then match with
    // loginPasswordField), and only the first failure is reported, focused and tracked. Empty
    // email or password skips its length check, so two empty passwords fall through to the match
    // test and pass it. For example, "secret1" against "secret2" fails only the third check.
    @Override
    public void setSigningIn(boolean flag) {
        View focusView = null;
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();
        boolean cancel = false;
        if (!TextUtils.isEmpty(email) && !UtilFunctions.isLongerThanFive(email)) {
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
            cancel = true;
            trackFailure(Autils.buildEventOriginUri(getPageFullName(), "", "", ""),
                    getPageFullName(), getString(R.string.error_invalid_email), "SOURCE_EMAIL", "Server Error", true);
        } else if (!TextUtils.isEmpty(password) && !UtilFunctions.isLongerThanFive(password)) {
            passwordField.setError(getString(R.string.error_invalid_password));
            focusView = passwordField;
            cancel = true;
            trackFailure(Autils.buildEventOriginUri(getPageFullName(), "", "", ""),
                    getPageFullName(), getString(R.string.error_invalid_password), "SOURCE_EMAIL", "Server Error", true);
        } else if (!password.equals(loginPasswordField.getText().toString())) {
            passwordField.setError(getString(R.string.password_not_match));
            focusView = passwordField;
            cancel = true;
            trackFailure(Autils.buildEventOriginUri(getPageFullName(), "", "", ""),
                    getPageFullName(), getString(R.string.password_not_match), "SOURCE_EMAIL", "Server Error", true);
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            // The keyboard is hidden only when a view has focus, before sign-in is handed to the
            // parent.
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
            super.setSigningIn(true);
        }
    }

    @Override
    public void onLoadFinished(Loader<AccountUtils.UserProfile> loader, AccountUtils.UserProfile data) {
        super.onLoadFinished(loader, data);
        // The first entry of the loaded profile's extras prefills the name, and the cursor moves
        // to its end.
        if (data != null && data.getExtras().size() > 0) {
            nameField.setText((CharSequence) data.getExtras().get(0));
            nameField.setSelection(nameField.getText().toString().length());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful login for request 100 finishes this screen too, passing back only the email
        // from the returned intent.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("email", data.getStringExtra("email"));
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }
}
