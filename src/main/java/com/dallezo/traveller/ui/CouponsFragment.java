/*
 * Shows the coupons available for one trip and lets the user apply one, either by picking a listed
 * offer or by typing a code. The trip id and an origin string arrive as fragment arguments.
 * onViewCreated binds the views, installs empty adapters through setCoupons(false, ...) and then
 * calls loadCoupons, whose success path calls setCoupons(true, ...) to split the result into
 * applicable and view-only lists. A single selectedPosition index into applicableCoupons tracks
 * the picked offer: list clicks set it and focusing the code field resets it to -1, so applyCoupon
 * sends either the picked coupon or the typed code. Both network calls are added to one
 * CompositeSubscription that onDestroy unsubscribes.
 */
package com.dallezo.traveller.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.app.TravellerApplication;
import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.ApplyCouponResponse;
import com.dallezo.traveller.model.Coupon;
import com.dallezo.traveller.utils.Analytics;
import com.dallezo.traveller.utils.NetworkUtils;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.TTButton;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.ApplyCouponRequest;
import rx.subscriptions.CompositeSubscription;
import unnamed.CouponListRequest;

/**
 * Coupon Listing
 *
 */
public class CouponsFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener, Analytics {
    public static String TAG = "CouponsFragment";


    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_TRIP_ID = "trip_id";
    private static final String ARG_FROM = "arg_from";
    private ProgressBar progressBar;
    private TextInputLayout couponInputLayout;
    private EditText couponCodeInput;
    private ListView couponListView;
    private String from;
    private View emptyView;
    private ImageButton clearButton;
    private TTButton applyButton;
    private CouponListAdapter couponAdapter;
    private TncListAdapter tncAdapter;
    /**
     * Both lists are rebuilt by setCoupons. applicableCoupons is the list that selectedPosition
     * indexes, and its Coupon objects are the ones added to couponAdapter, so flipping
     * Coupon.selected here is what the radio buttons show after notifyDataSetChanged.
     */
    ArrayList<Coupon> viewOnlyCoupons = new ArrayList<>();
    ArrayList<Coupon> applicableCoupons = new ArrayList<>();
    private int tripId;

    private CompositeSubscription subscriptions;
    private ProgressDialog progressDialog;
    private ListView viewOnlyListView;
    /**
     * Index into applicableCoupons of the picked offer, or -1 when none is picked and applyCoupon
     * falls back to the typed code.
     */
    private int selectedPosition = -1;
    private CardView couponsCard;
    private CardView viewOnlyCard;

    public CouponsFragment() {
        // Required empty public constructor
    }

    /**
     * Putting the values in the arguments Bundle lets onCreate read them again when the system
     * recreates the fragment.
     */
    public static CouponsFragment newInstance(int tripId, String from) {
        CouponsFragment fragment = new CouponsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TRIP_ID, tripId);
        args.putString(ARG_FROM, from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced without a check, so the fragment has to be built through
        // newInstance.
        tripId = getArguments().getInt(ARG_TRIP_ID);
        from = getArguments().getString(ARG_FROM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_coupon_list, container, false);
        // The subscription group and the progress dialog are created along with the view.
        // applyCoupon and loadCoupons both add their requests to this group.
        subscriptions = new CompositeSubscription();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Applying Coupon...");
        progressDialog.setIndeterminate(true);
        // The back key can cancel the dialog, but a tap outside it cannot.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // The spinner stays up until a loadCoupons callback calls setLoading(false).
        progressBar.setVisibility(View.VISIBLE);

        couponListView = (ListView) view.findViewById(R.id.coupon_lsit);
        viewOnlyListView = (ListView) view.findViewById(R.id.view_only_list);

        couponInputLayout = (TextInputLayout) view.findViewById(R.id.code_input_layout);
        couponCodeInput = (EditText) couponInputLayout.findViewById(R.id.coupon_edit_text);
        clearButton = (ImageButton) view.findViewById(R.id.clear_btn);
        couponsCard = (CardView) view.findViewById(R.id.coupons_card);
        viewOnlyCard = (CardView) view.findViewById(R.id.view_only_card);
        clearButton.setOnClickListener(this);
        // The field starts empty, so the clear button starts hidden. The watcher below shows it
        // only while the field holds text.
        clearButton.setVisibility(View.GONE);

        applyButton = (TTButton) view.findViewById(R.id.apply_btn);

        couponCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
            }
        });

        setupCouponInput(couponCodeInput);

        couponCodeInput.setOnFocusChangeListener(this);
        // Empty adapters must exist before loadCoupons runs, because its success path calls
        // setCoupons(true, ...), which dereferences couponAdapter and tncAdapter instead of
        // creating them.
        setCoupons(false, new ArrayList<Coupon>());
        loadCoupons();
        applyButton.setOnClickListener(this);
    }

    /**
     * Splits coupons into view-only and applicable ones; refreshes the adapters
     * when {@code refresh} is set, otherwise creates empty adapters.
     */
    private void setCoupons(boolean refresh, ArrayList<Coupon> coupons) {
        // Clearing first keeps a reload, such as one started from the retry button, from
        // duplicating entries.
        viewOnlyCoupons.clear();
        applicableCoupons.clear();
        for (int i = 0; i < coupons.size(); i++) {
            Coupon coupon = coupons.get(i);
            // Only an exact, case-sensitive "View Only" type goes to the terms list; every other
            // value counts as applicable. newCouponType must be non-null. For example, types "View
            // Only", "Flat", "View Only" give two view-only coupons and one applicable coupon.
            if (coupon.newCouponType.equals("View Only")) {
                viewOnlyCoupons.add(coupon);
            } else {
                applicableCoupons.add(coupon);
            }
        }
        // The refresh path reuses the adapters made by the earlier false call and refills them
        // from the freshly split lists.
        if (refresh) {
            couponAdapter.clear();
            couponAdapter.addAll(applicableCoupons);
            tncAdapter.clear();
            tncAdapter.addAll(viewOnlyCoupons);
            couponAdapter.notifyDataSetChanged();
            tncAdapter.notifyDataSetChanged();
        } else {
            // Each adapter starts on its own empty list and gets this fragment as the click
            // listener for its rows' show-more buttons. This fragment also handles item clicks
            // from both list views.
            couponAdapter = new CouponListAdapter(getContext(), new ArrayList<Coupon>(), this);
            couponListView.setAdapter(couponAdapter);
            couponListView.setOnItemClickListener(CouponsFragment.this);
            tncAdapter = new TncListAdapter(getContext(), new ArrayList<Coupon>(), this);
            viewOnlyListView.setAdapter(tncAdapter);
            viewOnlyListView.setOnItemClickListener(CouponsFragment.this);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id. Each show-more button carries its row's view holder as a tag,
        // set in the adapters' getView.
        if (v.getId() == R.id.clear_btn) {
            couponCodeInput.setText("");
        } else if (v.getId() == R.id.coupon_show_more_btn) {
            CouponListAdapter.CouponViewHolder holder = (CouponListAdapter.CouponViewHolder) v.getTag();
            // The toggle state is read from the button's current label. A label equal to "show
            // more" in any case expands the description to 100 lines; any other label collapses it
            // back to 2.
            boolean showingMore = holder.showMoreView.getText().toString().equalsIgnoreCase("show more");
            if (showingMore) {
                holder.showMoreView.setText("Show Less");
                holder.showMoreView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_up_rounded_black_24dp, 0);
                holder.descriptionView.setMaxLines(100);
            } else {
                holder.showMoreView.setText("Show More");
                holder.showMoreView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_rounded_black_24dp, 0);
                holder.descriptionView.setMaxLines(2);
            }
        } else if (v.getId() == R.id.tnc_show_more_btn) {
            TncListAdapter.TncViewHolder holder = (TncListAdapter.TncViewHolder) v.getTag();
            boolean showingMore = holder.showMoreView.getText().toString().equalsIgnoreCase("show more");
            if (showingMore) {
                holder.showMoreView.setText("Show Less");
                holder.showMoreView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_up_rounded_black_24dp, 0);
                holder.descriptionView.setMaxLines(100);
            } else {
                holder.showMoreView.setText("Show More");
                holder.showMoreView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_rounded_black_24dp, 0);
                holder.descriptionView.setMaxLines(2);
            }
        } else if (v.getId() == R.id.apply_btn) {
            applyCoupon();
        }
    }

    public void setupCouponInput(EditText input) {
        // The IME action id is the apply button's view id, and onEditorAction compares against
        // that same id. Other actions return false and are left to default handling.
        input.setImeActionLabel("APPLY", R.id.apply_btn);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == R.id.apply_btn) {
                    applyCoupon();
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focusing the code field drops any picked offer, so the next applyCoupon sends the typed
        // code instead.
        if (hasFocus && selectedPosition != -1) {
            applicableCoupons.get(selectedPosition).selected = false;
            selectedPosition = -1;
            couponAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks on the view-only list are ignored; only the applicable list changes the
        // selection.
        if (parent.getId() != R.id.view_only_list) {
            // Moving focus to the list lets a later tap on the code field fire onFocusChange again
            // and clear this selection.
            couponListView.requestFocus();
            Coupon coupon = applicableCoupons.get(position);
            // Only one coupon is selected at a time. With 2 selected, clicking 2 deselects it and
            // sets -1; clicking 3 clears 2, selects 3 and sets selectedPosition to 3.
            if (position == selectedPosition) {
                coupon.selected = !coupon.selected;
                selectedPosition = -1;
            } else {
                if (selectedPosition != -1) {
                    applicableCoupons.get(selectedPosition).selected = false;
                    selectedPosition = position;
                }
                coupon.selected = true;
                selectedPosition = position;
            }
            couponAdapter.notifyDataSetChanged();
        }
    }

    private void applyCoupon() {
        // The dialog is shown up front, so the empty-code branch must dismiss it before returning.
        progressDialog.show();
        String offerType;
        String couponCode;
        // A picked offer takes precedence over any text in the code field.
        if (selectedPosition >= 0) {
            Coupon coupon = applicableCoupons.get(selectedPosition);
            offerType = coupon.couponType;
            couponCode = coupon.couponCode;
        } else {
            // A typed code is always sent with the offer type "coupon".
            offerType = "coupon";
            couponCode = couponCodeInput.getText().toString();
            if (TextUtils.isEmpty(couponCode)) {
                Toast.makeText(getContext(), "Please select any Offer or enter Coupon Code. ", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                return;
            }
        }

        // The request joins the subscription group so that onDestroy can cancel it.
        subscriptions.add(
                getApiClient().execute(
                        new ApplyCouponRequest(tripId, offerType, couponCode),
                        new ApiCallback<ApplyCouponResponse>() {
                            @Override
                            protected void onSuccess(ApplyCouponResponse response) {
                                progressDialog.dismiss();
                                Snackbar.make(getView(), response.message, Snackbar.LENGTH_LONG).show();
                                // An invalid result only shows the server message. The message is
                                // also set as the input error when the returned offer type is
                                // "coupon", the type a typed code is sent as.
                                if (!response.isValid) {
                                    if ("coupon".equals(response.offerType)) {
                                        couponInputLayout.setError(response.message);
                                    }
                                } else {
                                    // A valid result is stored in the trip store under tripId. The
                                    // host activity then finishes with RESULT_OK so its caller can
                                    // react to the applied coupon.
                                    TravellerApplication.getInstance().getTripStore().saveAppliedCoupon(tripId, response);
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                }
                            }

                            @Override
                            protected void onError(ApiError error) {
                                progressDialog.dismiss();
                                APIResponse err = NetworkUtils.buildErrorResponse(getActivity().getApplicationContext(), error, false);
                                // An HTTP 401 sends the user to login. Any other error is shown in
                                // a snackbar.
                                if (err.httpCode == 401) {
                                    ((BaseActivity) getActivity()).launchLoginOnSessionExpire();
                                } else {
                                    Snackbar.make(getView(), err.error, Snackbar.LENGTH_LONG).show();
                                }
                            }
                        }
                )
        );
    }

    /**
     * Requests the coupon list for tripId. It runs from onViewCreated and again from the
     * empty-state retry button.
     */
    public void loadCoupons() {
        CouponListRequest couponListRequest = new CouponListRequest(tripId);
        ApiCallback callback = new ApiCallback<Coupon.CouponList>() {
            @Override
            protected void onSuccess(Coupon.CouponList couponList) {
                setLoading(false);
                // The coupon cards are made visible only after a successful load.
                couponsCard.setVisibility(View.VISIBLE);
                viewOnlyCard.setVisibility(View.VISIBLE);
                setCoupons(true, couponList.coupons);
            }

            @Override
            protected void onError(ApiError error) {
                setLoading(false);
                APIResponse err = NetworkUtils.buildErrorResponse(getActivity().getApplicationContext(), error, false);
                if (err.httpCode == 401) {
                    ((BaseActivity) getActivity()).launchLoginOnSessionExpire();
                } else {
                    Snackbar.make(getView(), err.error, Snackbar.LENGTH_LONG).show();
                }
                // After any load error, including a 401, the retry empty state is shown.
                showEmptyState();
            }
        };

        subscriptions.add(getApiClient().execute(couponListRequest, callback));
    }

    private void showEmptyState() {
        // A ViewStub can be inflated only once, so the inflated view is kept and shown again on
        // later errors.
        if (emptyView == null) {
            emptyView = ((ViewStub) getView().findViewById(R.id.coupon_list_empty_view)).inflate();
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        setLoading(false);
        // Retry hides the empty view, shows the spinner and reloads. A successful reload goes
        // through setCoupons(true, ...), which clears the old lists first.
        emptyView.findViewById(R.id.retry_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyView.setVisibility(View.GONE);
                setLoading(true);
                loadCoupons();
            }
        });
    }

    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops results of requests still in flight from being delivered after the
        // fragment is destroyed.
        subscriptions.unsubscribe();
    }

    /**
     * Renders applicable coupons. The layout id passed to super goes unused because getView
     * inflates coupon_list_item itself.
     */
    public static class CouponListAdapter extends ArrayAdapter<Coupon> {
        private View.OnClickListener clickListener;

        public CouponListAdapter(Context context, List<Coupon> coupons, View.OnClickListener l) {
            super(context, android.R.layout.simple_list_item_1, coupons);
            clickListener = l;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Coupon coupon = getItem(position);
            View rootView;
            if (convertView == null) {
                rootView = LayoutInflater.from(getContext()).inflate(R.layout.coupon_list_item, parent, false);
                // The holder is created once per inflated row and reused whenever the row is
                // recycled.
                rootView.setTag(new CouponViewHolder(rootView, clickListener));
            } else {
                rootView = convertView;
            }

            CouponViewHolder vh = (CouponViewHolder) rootView.getTag();
            // Tagging the button with its holder lets the fragment's onClick reach the row's
            // description view.
            vh.showMoreView.setTag(vh);
            // The button label comes from tncText, and the button is hidden when the coupon has no
            // terms text to expand.
            vh.showMoreView.setText(coupon.tncText);
            vh.showMoreView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_rounded_black_24dp, 0);
            vh.showMoreView.setVisibility(TextUtils.isEmpty(coupon.tnc) ? View.GONE : View.VISIBLE);

            vh.titleView.setText(coupon.title);
            String discountValue;
            // For discountType 1, the text is the currency name plus the value, such as "<name>
            // 10\nOff". Any other type is shown as a percentage, so offerValue 10 gives
            // "10%\nOff".
            if(coupon.discountType == 1){
               discountValue = UtilFunctions.getCurrencyName(getContext(),coupon.discountCurrency) + " " + coupon.offerValue + "\nOff";
            }else{
                discountValue = coupon.offerValue + "%\nOff";
            }
            vh.discountView.setText(discountValue);
            vh.couponCodeView.setText("Coupon Code : " + coupon.couponCode);
            vh.expiryView.setText("Expiring :\n" + coupon.endDate);
            vh.descriptionView.setText(coupon.tnc);
            // The description is reset to two ellipsized lines on every bind. Otherwise a recycled
            // row could keep another coupon's expanded state.
            vh.descriptionView.setMaxLines(2);
            vh.descriptionView.setEllipsize(TextUtils.TruncateAt.END);
            // The radio button mirrors Coupon.selected, which onItemClick and onFocusChange
            // maintain.
            vh.radioButton.setChecked(coupon.selected);
            return rootView;
        }


        public static class CouponViewHolder {
            public RadioButton radioButton;
            public TextView titleView;
            public TextView descriptionView;
            public TextView showMoreView;
            public TextView discountView;
            public TextView couponCodeView;
            public TextView expiryView;


            public CouponViewHolder(View view, View.OnClickListener clickListener) {
                radioButton = (RadioButton) view.findViewById(R.id.radio_btn);
                titleView = (TextView) view.findViewById(R.id.title_view);
                descriptionView = (TextView) view.findViewById(R.id.description_view);
                showMoreView = (TextView) view.findViewById(R.id.coupon_show_more_btn);
                discountView = (TextView) view.findViewById(R.id.discount_view);
                couponCodeView = (TextView) view.findViewById(R.id.coupon_code_view);
                expiryView = (TextView) view.findViewById(R.id.expiry_view);

                showMoreView.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * Renders view-only coupons with a title, terms text and show-more toggle. It has no discount,
     * code or expiry fields, and the same recycling rules apply as in CouponListAdapter.
     */
    public static class TncListAdapter extends ArrayAdapter<Coupon> {
        private View.OnClickListener clickListener;

        public TncListAdapter(Context context, List<Coupon> coupons, View.OnClickListener l) {
            super(context, android.R.layout.simple_list_item_1, coupons);
            clickListener = l;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Coupon coupon = getItem(position);
            View rootView;
            if (convertView == null) {
                rootView = LayoutInflater.from(getContext()).inflate(R.layout.tnc_list_item, parent, false);
                rootView.setTag(new TncViewHolder(rootView, clickListener));
            } else {
                rootView = convertView;
            }

            TncViewHolder vh = (TncViewHolder) rootView.getTag();
            // Like the coupon rows, the holder is tagged on its button for the fragment's onClick,
            // and the description is reset to two lines on each bind.
            vh.showMoreView.setTag(vh);
            vh.showMoreView.setText(coupon.tncText);
            vh.showMoreView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_rounded_black_24dp, 0);
            vh.showMoreView.setVisibility(TextUtils.isEmpty(coupon.tnc) ? View.GONE : View.VISIBLE);

            vh.titleView.setText(coupon.title);
            vh.descriptionView.setText(coupon.tnc);
            vh.descriptionView.setMaxLines(2);
            vh.descriptionView.setEllipsize(TextUtils.TruncateAt.END);
            vh.radioButton.setChecked(coupon.selected);
            return rootView;
        }

        public static class TncViewHolder {
            public RadioButton radioButton;
            public TextView titleView;
            public TextView descriptionView;
            public TextView showMoreView;

            public TncViewHolder(View view, View.OnClickListener clickListener) {
                radioButton = (RadioButton) view.findViewById(R.id.radio_btn);
                titleView = (TextView) view.findViewById(R.id.title_view);
                descriptionView = (TextView) view.findViewById(R.id.description_view);
                showMoreView = (TextView) view.findViewById(R.id.tnc_show_more_btn);
                showMoreView.setOnClickListener(clickListener);
            }
        }
    }
}
