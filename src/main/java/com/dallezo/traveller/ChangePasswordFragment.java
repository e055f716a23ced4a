/*
 * Lets the user set a new password, either as a signed-in change that needs the old password or as
 * a reset driven by a token from an opened link. handleIntent and handleDeepLink read the token
 * into resetToken, and when it is set they hide the old-password views. The submit button checks
 * the fields with validateInputs, then builds either a reset or a change request and runs it
 * through the request manager under the tag "ChangePasswordFragment". The pending request is kept
 * in a field until responseCallback clears it, so onStart can send it again after onStop has
 * unsubscribed from it.
 */
package com.dallezo.traveller;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.ui.BaseFragment;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.NetworkUtils;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.utils.UtilFunctions;

import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.ChangePasswordRequest;
import com.google.gson.JsonObject;
import rx.Subscription;
import unnamed.ResetPasswordRequest;
import unnamed.SessionStore;

public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These three old-password views are hidden in reset mode, and they stay null until
     * onCreateView has run.
     */
    private EditText oldPasswordField;
    private View oldPasswordLayout;
    private View oldPasswordLabel;
    private EditText newPasswordField;
    private EditText confirmPasswordField;
    private User user;
    private View progressView;
    private View passwordForm;
    /**
     * Non-null means reset mode: it skips the old-password check and picks submitReset over
     * submitChangePassword.
     */
    private String resetToken;
    /**
     * This and changeRequest hold the request in flight; at most one is set at a time, and the
     * callback sets both back to null.
     */
    private ResetPasswordRequest resetRequest;
    /**
     * Handle to the live subscription; it is replaced on each submit and unsubscribed in onStop.
     */
    private Subscription requestHandle;
    private ChangePasswordRequest changeRequest;
    /**
     * Shared by both request kinds, so success and error handling are the same for a reset and a
     * change.
     */
    private ApiCallback<APIResponse> responseCallback = new ApiCallback<APIResponse>() {
        @Override
        protected void onSuccess(APIResponse response) {

            // Cleared first so a later onStart does not send the finished request again.
            resetRequest = null;
            changeRequest = null;
            // The key matches the tag used in every execute call here, so this drops the finished
            // request from the manager.
            getRequestManager().removeRequest("ChangePasswordFragment");
            if (SessionStore.getInstance().getUser() != null) {
                PrefUtils.saveUser(getActivity().getApplicationContext(), SessionStore.getInstance().getUser());
            }

            showProgress(false, progressView, passwordForm);
            // The view may be gone if the response arrives after the fragment's view was
            // destroyed, so the toast is only shown while a view exists.
            if (getView() != null) {
                // The success text is used on success; on failure the server's error text is used,
                // or the go_nuts string when that text is empty or null.
                Toast.makeText(getActivity(), response.success ? getString(R.string.success_change_password) : TextUtils.isEmpty(response.error) ? getString(R.string.go_nuts) : response.error, Toast.LENGTH_LONG).show();
            }

            if (response.success) {
                // The screen is left only on success, so after a failure the user can correct the
                // fields and submit again.
                getActivity().onBackPressed();
            }
        }

        @Override
        protected void onError(ApiError ApiError) {

            resetRequest = null;
            changeRequest = null;
            showProgress(false, progressView, passwordForm);

            if (getView() != null) {
                // The error is turned into an APIResponse so the toast can show its error text;
                // the appended empty string prints "null" instead of throwing if the text is
                // missing.
                APIResponse response = NetworkUtils.buildErrorResponse(getActivity(), ApiError, true);
                Toast.makeText(getActivity(), response.error + "", Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName(Autils.pageFullName("Change Password Page"));

        // The stored user supplies the email used to build the reset request string; it may be
        // null.
        user = PrefUtils.getUser(getActivity()
        );

    }

    /**
     * Only ACTION_VIEW intents are treated as links; any other action leaves the mode unchanged.
     */
    public void handleIntent(Intent intent) {

        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            handleDeepLink(intent);
        }
    }

    // A reset link carries a token, so the old password is not asked for; without one the screen is left.
    private void handleDeepLink(Intent intent) {

        Uri data = intent.getData();
        // The token is read only when both the host and the last path segment match; otherwise
        // resetToken keeps its earlier value, and if that is null the screen is closed.
        if ("tripplanner.example".equals(data.getHost()) && "edit".equals(data.getLastPathSegment())) {
            resetToken = data.getQueryParameter("reset_password_token");
        }
        if (resetToken != null) {
            if (oldPasswordLayout != null) {
                oldPasswordLayout.setVisibility(View.GONE);
            }
            if (oldPasswordLabel != null) {
                oldPasswordLabel.setVisibility(View.GONE);
            }
            if (oldPasswordField != null) {
                oldPasswordField.setVisibility(View.GONE);
            }
        } else {
            getActivity().onBackPressed();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.change_password_fragment, container, false);
        progressView = view.findViewById(R.id.progress);
        passwordForm = view.findViewById(R.id.password_form);

        View.OnClickListener listener = this;
        view.findViewById(R.id.btn_submit).setOnClickListener(listener);

        Typeface roboto_medium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_medium.ttf");

        oldPasswordField = (EditText) view.findViewById(R.id.et_oldpassword);
        oldPasswordLayout = view.findViewById(R.id.oldPasswordLayout);
        oldPasswordLabel = view.findViewById(R.id.tv_old_label);
        newPasswordField = (EditText) view.findViewById(R.id.et_newpassword);
        confirmPasswordField = (EditText) view.findViewById(R.id.et_confirmpassword);

        oldPasswordField.setTypeface(roboto_medium);
        newPasswordField.setTypeface(roboto_medium);
        confirmPasswordField.setTypeface(roboto_medium);

        return view;
    }

    // Re-attaches a request that was still pending when the fragment was stopped.
    @Override
    public void onStart() {
        super.onStart();
        if (resetRequest != null) {
            // The tag is set to the same key that onSuccess removes.
            responseCallback.setTag("ChangePasswordFragment");
            requestHandle = getRequestManager().execute(resetRequest, "ChangePasswordFragment", 60 * 1000, responseCallback);
        } else if (changeRequest != null) {
            responseCallback.setTag("ChangePasswordFragment");
            requestHandle = getRequestManager().execute(changeRequest, "ChangePasswordFragment", 60 * 1000, responseCallback);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unsubscribing here leaves resetRequest or changeRequest set, which is what lets onStart
        // send the request again.
        if (requestHandle != null) {
            requestHandle.unsubscribe();
        }
    }

    /**
     * Stops at the first failing field and puts the error on that field. For example, with new
     * "abc123" and confirm "abc124", the mismatch error goes on the confirm field and the method
     * returns false. In reset mode the old password is never checked.
     */
    public boolean validateInputs() {
        boolean isSuccess = false;
        final String oldPassDecode = oldPasswordField.getText().toString();
        final String newPassDecode = newPasswordField.getText().toString();
        final String confirmPassDecode = confirmPasswordField.getText().toString();

        if (resetToken == null) {
            if (TextUtils.isEmpty(oldPassDecode)) {
                oldPasswordField.setError("Please enter old password");
                return isSuccess;
            } else if (!UtilFunctions.isLongerThanFive(oldPassDecode)) {
                oldPasswordField.setError(getString(R.string.passwordlength));
                return isSuccess;
            }
        }

        if (TextUtils.isEmpty(newPassDecode)) {
            newPasswordField.setError("Please enter new password");
        } else if (!UtilFunctions.isLongerThanFive(newPassDecode)) {
            newPasswordField.setError(getString(R.string.passwordlength));
        } else if (TextUtils.isEmpty(confirmPassDecode)) {
            confirmPasswordField.setError("Please enter confirm password");
        } else if (!confirmPassDecode.equals(newPassDecode)) {
            confirmPasswordField.setError(getString(R.string.password_mismatch));
        } else {
            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * The new password is sent as both password and confirmation, because validateInputs has
     * already required the confirm field to match it.
     */
    public void submitReset() {
        if (validateInputs()) {
            String newPassword = newPasswordField.getText().toString();
            JsonObject data = new JsonObject();
            data.addProperty("reset_password_token", resetToken);
            data.addProperty("password", newPassword);
            data.addProperty("password_confirmation", newPassword);
            showProgress(true, progressView, passwordForm);
            // Without a stored user the email part is empty, so only "post" is passed.
            resetRequest = new ResetPasswordRequest(String.format("%s%s", user == null ? "" : user.email, "post"), data);
            // The earlier subscription is dropped so that only the latest request reports to the
            // callback.
            if (requestHandle != null) {
                requestHandle.unsubscribe();
            }
            requestHandle = getRequestManager().execute(resetRequest, "ChangePasswordFragment", 60 * 1000, responseCallback);
        }
    }

    public void submitChangePassword() {
        if (validateInputs()) {
            final String oldPassDecode = oldPasswordField.getText().toString();
            final String newPassDecode = newPasswordField.getText().toString();
            final String confirmPassDecode = confirmPasswordField.getText().toString();

            JsonObject parent = new JsonObject();
            JsonObject data = new JsonObject();
            data.addProperty("password", newPassDecode);
            data.addProperty("password_confirmation", confirmPassDecode);
            data.addProperty("current_password", oldPassDecode);
            // The three password fields are nested under a "user" object, unlike the flat body of
            // the reset request.
            parent.add("user", data);
            changeRequest = new ChangePasswordRequest(parent);

            if (requestHandle != null) {
                requestHandle.unsubscribe();
            }

            requestHandle = getRequestManager().execute(changeRequest, "ChangePasswordFragment", 60 * 1000, responseCallback);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is handled, and resetToken decides which request is built.
        switch (v.getId()) {
            case R.id.btn_submit:
                if (resetToken != null) {
                    submitReset();
                } else {
                    submitChangePassword();
                }
                break;
        }
    }
}
