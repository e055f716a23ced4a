/*
 * Lets the user ask for a password reset email. A submit click checks the email field, stores a
 * ForgotPasswordRequest, runs it through the request manager with responseCallback and shows a
 * progress overlay. The request field stays non-null only while a call is pending. onStop
 * unsubscribes, and onStart executes that same request again, so a pending reset is not lost when
 * the fragment stops. On success a toast is shown and the host activity finishes. On error the
 * message goes either onto the email field or into a snackbar, and an error event is logged.
 */
package com.dallezo.traveller.ui;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.NetworkUtils;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.TTAutoCompleteEditText;

import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.ApiResult;
import unnamed.ForgotPasswordRequest;
import rx.Subscription;

public class ForgotPasswordFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private View progressLayout;
    private ProgressBar progressBar;
    private TTAutoCompleteEditText emailField;
    private ForgotPasswordRequest request;
    private Subscription subscription;


    /**
     * Raw ApiCallback, so onSuccess receives an Object and casts it to ApiResult before handing it
     * to onSuccessResponse. Both outcomes set request to null so onStart will not execute it
     * again.
     */
    ApiCallback<ApiResult> responseCallback = new ApiCallback() {
        @Override
        public void onSuccess(Object object) {
            onSuccessResponse((ApiResult) object);
        }

        @Override
        public void onError(ApiError apiError) {
            // Clearing request here keeps a failed call from being executed again on the next
            // onStart.
            request = null;
            showProgress(false, progressLayout, progressBar);
            APIResponse response = NetworkUtils.buildErrorResponse(getActivity(), apiError, false);
            // A server error tied to the "email" field wins over the general message, and only its
            // first entry is shown on the field.
            String[] errors = response.getErrorsFor("email");
            if (errors != null) {
                emailField.setError(errors[0]);
                errorEvent("Forget Password", Autils.buildEventOriginUri(getPageName(), "", "", ""),
                        getPageName(), String.valueOf(response.httpCode), response.error, "Server Error");

            } else {
                // Used when the server returned no email-specific error, so the general error text
                // from buildErrorResponse is shown instead.
                Snackbar.make(rootView, response.error, Snackbar.LENGTH_LONG).show();
                errorEvent("Forget Password", Autils.buildEventOriginUri(getPageName(), "", "", ""),
                        getPageName(), String.valueOf(response.httpCode), response.error, "Server Error");

            }
        }

        public void onSuccessResponse(ApiResult returnData) {
            request = null;
            Toast.makeText(getActivity(), "Password Reset link has been sent to your registered email.",
                    Toast.LENGTH_LONG).show();
            // Finishing the host activity ends the reset flow; the user returns to whatever screen
            // launched it.
            getActivity().finish();
        }
    };

    /**
     * The Bundle must not be null, because onViewCreated calls getArguments().getString without a
     * null check. Its "email" entry is optional.
     */
    public static ForgotPasswordFragment newInstance(Bundle params) {
        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        fragment.setArguments(params);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName(Autils.pageFullName("Forget Password Page"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        View button = rootView.findViewById(R.id.submit_button);
        button.setOnClickListener(this);

        progressLayout = rootView.findViewById(R.id.progressLayout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceSate) {
        super.onViewCreated(view, savedInstanceSate);
        emailField = (TTAutoCompleteEditText) rootView.findViewById(R.id.emailField);

        // With no "email" argument the default "" leaves the field empty.
        String email = getArguments().getString("email", "");
        emailField.setText(email);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-attach to a request that was still pending when the fragment stopped
        if (request != null) {
            subscription = getRequestManager().execute(request, responseCallback);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the subscription is cancelled; request is kept so onStart can execute it again.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onClick(View view) {
        String email = emailField.getText().toString();
        // An empty or invalid address sends nothing; the user sees a snackbar and a "Validation"
        // error event is logged. The event origin reads the clicked view's text, so the view wired
        // to this listener must be a TextView.
        if (email.isEmpty() || !UtilFunctions.isValidEmail(email)) {
            Snackbar.make(rootView, "Please enter a valid email.", Snackbar.LENGTH_SHORT).show();

            errorEvent("Forget Password", Autils.buildEventOriginUri(getPageName(), "", "",
                    ((TextView) view).getText().toString()), getPageName(), "Please enter a valid email."
                    , "Validation");
        } else {
            // Cancels any earlier subscription so repeated taps do not leave two callbacks
            // attached to one fragment.
            if (subscription != null) {
                subscription.unsubscribe();
            }
            // Stored before executing so that, if the fragment stops mid-call, onStart has the
            // request to run again.
            request = new ForgotPasswordRequest(email);
            subscription = getRequestManager().execute(request, responseCallback);
            UtilFunctions.hideKeyboard(getActivity(), emailField.getWindowToken());
            showProgress(true, progressLayout, progressBar);
        }
    }

}
