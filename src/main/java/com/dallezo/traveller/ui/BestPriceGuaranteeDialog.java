/*
 * Shows a dialog asking the user to accept or decline a best price guarantee for one trip and
 * quote. Either button builds the matching request, stores it as pendingRequest and runs it
 * through the shared callback. Success dismisses the dialog and shows the server message in a
 * snackbar; failure shows a retry layout from a ViewStub that resends the same request. Calls are
 * collected in a CompositeSubscription that onStop unsubscribes, and onStart replaces it and
 * resends any request still pending.
 */
package com.dallezo.traveller.ui;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.utils.Analytics;

import unnamed.ApiCallback;
import unnamed.ApiClient;
import unnamed.ApiError;
import unnamed.ApiRequest;
import unnamed.AgentProfileStubBinding;
import unnamed.BestPriceAcceptRequest;
import unnamed.BestPriceDeclineRequest;
import unnamed.BestPriceGuaranteeBinding;
import android.databinding.DataBindingUtil;
import rx.subscriptions.CompositeSubscription;

public class BestPriceGuaranteeDialog extends BaseDialogFragment
        implements View.OnClickListener, Analytics {


    private BestPriceGuaranteeBinding binding;
    private int quoteId;
    private int tripId;
    /**
     * An unsubscribed CompositeSubscription unsubscribes anything added later, so onStart replaces
     * it after onStop.
     */
    private CompositeSubscription subscriptions;
    /**
     * Null until the retry stub is inflated; the stub's inflate listener assigns it.
     */
    private AgentProfileStubBinding stubBinding;
    /**
     * Set on a button press and cleared only on success, so a request interrupted by onStop is
     * resent in onStart.
     */
    private ApiRequest<APIResponse> pendingRequest;

    private ApiCallback<APIResponse> callback =
            new ApiCallback<APIResponse>() {
                @Override
                protected void onSuccess(APIResponse result) {
                    handleResponse(result);
                }

                @Override
                protected void onError(ApiError e) {
                    showRetry();
                }

                protected void handleResponse(APIResponse result) {
                    // Clearing it keeps onStart from sending the answer again after the dialog is
                    // gone.
                    pendingRequest = null;
                    finishWithMessage(result.message);
                }
            };

    /**
     * The snackbar is attached to the activity's content view, so the message stays visible after
     * the dialog is dismissed.
     */
    private void finishWithMessage(String message) {
        dismiss();
        setLoading(false);
        showSnackbar(message);
    }

    public static BestPriceGuaranteeDialog newInstance(int tripId, int quoteId) {
        BestPriceGuaranteeDialog dialog = new BestPriceGuaranteeDialog();
        Bundle b = new Bundle();
        b.putInt("trip_id", tripId);
        b.putInt("quote_id", quoteId);
        dialog.setArguments(b);
        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        quoteId = args.getInt("quote_id");
        tripId = args.getInt("trip_id");


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = (BestPriceGuaranteeBinding) DataBindingUtil.inflate(inflater, R.layout.dialog_best_price, container, false);
        // Called while the dialog's window has no content yet, as requestFeature requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Only the buttons can close the dialog; touches outside it are ignored.
        getDialog().setCanceledOnTouchOutside(false);

        // The guarantee text is an HTML-formatted string resource rendered as styled text.
        binding.textBestPriceGuarantee.setText(Html.fromHtml(getString(R.string.best_price_guarantee)));

        binding.btnBestPriceYes.setOnClickListener(this);
        binding.btnBestPriceNo.setOnClickListener(this);

        subscriptions = new CompositeSubscription();

        // Inflating the stub later in showContent triggers this listener, which binds the retry
        // layout.
        binding.stubRetry.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                stubBinding = (AgentProfileStubBinding) DataBindingUtil.bind(inflated);

            }
        });

        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Needed after onStop, because adding to the unsubscribed composite would cancel the new
        // call at once.
        if (subscriptions.isUnsubscribed()) {
            subscriptions = new CompositeSubscription();
        }


        if (pendingRequest != null) {
            subscriptions.add(getApiClient().execute(pendingRequest, callback));
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons follow the same flow and differ only in whether an accept or a decline
        // request is built.
        switch (v.getId()) {
            case R.id.btn_best_price_yes:
                setLoading(true);
                pendingRequest = new BestPriceAcceptRequest(tripId, quoteId);
                subscriptions.add(
                        getApiClient().execute(
                                pendingRequest,
                                callback
                        )
                );
                break;
            case R.id.btn_best_price_no:
                setLoading(true);
                pendingRequest = new BestPriceDeclineRequest(tripId, quoteId);
                subscriptions.add(
                        getApiClient().execute(
                                pendingRequest,
                                callback
                        )
                );
                break;
        }

    }

    private void setLoading(boolean loading) {
        binding.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        // The content is made INVISIBLE rather than GONE, so it keeps its space while the progress
        // bar shows.
        binding.layoutContent.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);

    }

    private void showSnackbar(String message) {
        // A null or empty server message leaves the dialog dismissed with no snackbar.
        if (!TextUtils.isEmpty(message)) {
            Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }

    protected ApiClient getApiClient() {
        return ApiClient.getInstance();
    }

    /**
     * Does nothing once the view is gone. On the first error it inflates the stub, and on later
     * errors it shows the existing retry layout.
     */
    private void showRetry() {


        if (getView() != null) {
            // inflating the stub assigns stubBinding through the inflate listener
            if (stubBinding == null) {
                // Inflating the stub runs the inflate listener, so stubBinding is set before the
                // retry button is looked up below.
                showContent();
            } else {
                stubBinding.layoutRetry.setVisibility(View.VISIBLE);
            }

            binding.progressBar.setVisibility(View.GONE);
            binding.layoutContent.setVisibility(View.INVISIBLE);
            // The listener is set again on each error. Retry hides the retry layout, shows loading
            // and resends the same pendingRequest.
            stubBinding.layoutRetry.findViewById(R.id.btn_retry).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            stubBinding.layoutRetry.setVisibility(View.GONE);
                            setLoading(true);
                            subscriptions.add(getApiClient().execute(pendingRequest, callback));
                        }
                    }
            );
        }
    }

    public void showContent() {
        // A ViewStub can be inflated only once, because inflating removes it from its parent, so
        // the check prevents a second inflate.
        if (!binding.stubRetry.isInflated()) {
            binding.stubRetry.getViewStub().inflate();
        }
    }

}
