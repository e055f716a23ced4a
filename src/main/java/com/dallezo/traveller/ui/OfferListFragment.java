/*
 * Loads offers through OffersRequest when the fragment starts and lists their images in a
 * RecyclerView. A progress view shows while loading, and an error or empty view is inflated from
 * its view stub when needed. request doubles as a reload flag: it is set in onCreateView and by
 * the retry button, and cleared once a response or failure arrives, so onStart fetches only while
 * no result has come in. Tapping an offer's tnc label shows its terms in a tooltip. Any other tap
 * either returns to HomeActivity or logs a lead funnel event and opens request creation, finishing
 * this activity in both cases.
 */
package com.dallezo.traveller.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallezo.traveller.HomeActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.Offer;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.MAnalytics;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.TTTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.ApiCallback;
import unnamed.ApiError;
import com.bumptech.glide.Glide;
import unnamed.ItemSpacingDecoration;
import unnamed.OffersRequest;
import org.parceler.Parcels;
import it.sephiroth.android.library.tooltip.Tooltip;
import rx.Subscription;

/**
 * This Fragment shows the list of offers and
 * allows user to create a lead from an offer.
 */
public class OfferListFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView offersList;
    private View progressView;
    private View emptyView;
    private View errorView;

    /**
     * Non-null means offers still need loading; see onStart.
     */
    private OffersRequest request;
    /**
     * Kept so onStop can unsubscribe, dropping the callback of a fetch still running.
     */
    private Subscription pendingRequest;
    /**
     * Shared with the adapter: showOffers replaces its contents in place, and onClick indexes it
     * by the tag on the tnc label.
     */
    private ArrayList<Offer> offers = new ArrayList<>();

    /**
     * The fragment argument url of the form from where the lead
     * came from.
     */
    private static final String ARG_FORM_FILLED_ON_URL = "arg_form_filledon_url";
    /**
     * Read from the arguments in onCreateView and forwarded to the lead creation intent.
     */
    private String formFilledOnUrl;

    public OfferListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageFullName(Autils.pageFullName("Offers Page"));
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param formFilledOnUrl The url of the form from where the lead
     *                        came from.
     * @return A new instance of fragment OfferListFragment.
     */
    public static OfferListFragment newInstance(String formFilledOnUrl) {
        OfferListFragment fragment = new OfferListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FORM_FILLED_ON_URL, formFilledOnUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_offer_list, container, false);
        offersList = (RecyclerView) root.findViewById(R.id.offer_list_view);
        offersList.addItemDecoration(new ItemSpacingDecoration(0, 0, 0, UtilFunctions.dpToPx(getActivity(), 5.0F)));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        offersList.setLayoutManager(layoutManager);
        progressView = root.findViewById(R.id.progress_container);
        // The error and empty views start null and are inflated from their stubs on first use.
        errorView = null;
        emptyView = null;
        // A fresh request on each view creation means a recreated view reloads offers on the next
        // onStart.
        request = new OffersRequest();
        formFilledOnUrl = getArguments().getString(ARG_FORM_FILLED_ON_URL);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // After a success or failure request is null, so coming back to the fragment keeps the
        // shown result instead of fetching again.
        if (request != null) {
            loadOffers();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // If the fetch had not finished, request is still set, so it is repeated on the next
        // onStart.
        if (pendingRequest != null) {
            pendingRequest.unsubscribe();
        }
    }

    private ApiCallback<ArrayList<Offer>> offersCallback = new ApiCallback<ArrayList<Offer>>() {
        @Override
        protected void onSuccess(ArrayList<Offer> response) {
            showOffers(response);
        }

        @Override
        protected void onFailure(ApiError error) {
            // Clearing request stops onStart from retrying on its own; only the error view's
            // button starts a new fetch.
            request = null;
            setLoading(false);
            showErrorView();
        }

        protected void showOffers(ArrayList<Offer> response) {
            setLoading(false);
            request = null;
            // Only a non-empty response replaces offers and installs a new adapter; an empty one
            // hides the list and shows the empty view.
            if (response.size() > 0) {
                offers.clear();
                offers.addAll(response);
                offersList.setAdapter(new OfferListAdapter(getContext(),
                        offers, OfferListFragment.this));
            } else {
                showEmptyView();
            }
        }
    };

    private void loadOffers() {
        setLoading(true);
        // Hides an earlier error before fetching; the view itself is kept for reuse.
        if (errorView != null) {
            errorView.setVisibility(View.INVISIBLE);
        }
        pendingRequest = getApiManager().execute(request, offersCallback);
    }

    private void showErrorView() {

        // A ViewStub can be inflated only once, so later errors just make the kept view visible
        // again.
        if (errorView == null) {
            ViewStub viewStub = (ViewStub) getView().findViewById(R.id.error_stub);
            errorView = viewStub.inflate();
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
        setLoading(false);
        // Re-set on every error; each press builds a new request, which loadOffers then executes.
        errorView.findViewById(R.id.error_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request = new OffersRequest();
                loadOffers();
            }
        });

    }

    /**
     * Unlike the error path, this hides the list and the progress view directly.
     */
    private void showEmptyView() {
        offersList.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.INVISIBLE);
        if (emptyView == null) {
            ViewStub viewStub = (ViewStub) getView().findViewById(R.id.layout_empty_default);
            emptyView = viewStub.inflate();
            ((ImageView) emptyView.findViewById(R.id.empty_search_img)).setImageResource(R.drawable.search_img);
            ((TTTextView) emptyView.findViewById(R.id.tt_empty_defaut_txt)).setText(R.string.empty_search_msg);
        }
        emptyView.setVisibility(View.VISIBLE);

    }

    /**
     * Displays loading UI if {@code loading} is true. Hides loading UI if false.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void setLoading(final boolean loading) {

        // On API 13 and above the list and the progress view fade over the platform's short
        // animation time, and the end listeners re-apply the final visibility. Older versions only
        // toggle visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            offersList.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
            offersList.animate().setDuration(shortAnimTime).alpha(
                    loading ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    offersList.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
                }
            });

            // Progress is GONE when idle, while the list is only INVISIBLE during loading and so
            // keeps its layout space.
            progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    loading ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
            offersList.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The label's tag is the adapter position set in bindHolder, so tag 2 shows the tnc
            // text of offers.get(2) in a tooltip to the left of the label.
            case R.id.offer_tnc_about:
                UtilFunctions.showTooltipAt(
                        getContext(), view, offers.get((Integer) view.getTag()).tnc, Tooltip.Gravity.LEFT);
                break;

            default:
                // Trip status Active, Cold or Dormant sends the user to HomeActivity with
                // selected_index 2 and sub_index 0, clearing the activities above it. Any other
                // status, null included, starts lead creation.
                String tripStatus = PrefUtils.getTripStatus(getContext());
                if("Active".equals(tripStatus) || "Cold".equals(tripStatus)
                        || "Dormant".equals(tripStatus)){
                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    intent.putExtra("selected_index",2);
                    intent.putExtra("sub_index",0);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                }else{
                    String eventOriginUri = Autils.buildEventOriginUri(getPageFullName(),"Offers List/Main",null,null);
                    // The lead funnel properties use an empty destination label and are tracked
                    // with setSegment and setCleverTap enabled. They are then passed to the lead
                    // screen under ARG_SEGMENT_PROP, along with an empty destination list and the
                    // form URL.
                    Map<String, Object> props = Autils.logLeadFunnel(Autils.firstDestinationLabelFromCsv(""), getPageFullName(), eventOriginUri, "", 0);
                    MAnalytics.create().setSegment(true).setCleverTap(true).trackEvent("Lead Funnel", props);
                    Intent leadIntent = UtilFunctions.getRequestCreationIntent(getContext());
                    leadIntent.putExtra("is_creating_new", true);
                    leadIntent.putExtra("arg_destination", Parcels.wrap(new ArrayList()));
                    leadIntent.putExtra(ARG_FORM_FILLED_ON_URL, formFilledOnUrl);
                    leadIntent.putExtra("ARG_SEGMENT_PROP", Parcels.wrap(props));
                    startActivityWithOrigin(leadIntent,eventOriginUri);
                    getActivity().finish();
                }
                break;
        }
    }

    /**
     * Holds the offer image and the tnc label; the label gets the fragment's listener so its
     * clicks reach the offer_tnc_about case in onClick.
     */
    public static class OfferViewHolder extends RecyclerView.ViewHolder {

        protected ImageView imageView;
        protected TextView titleView;

        public OfferViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.offer_tnc_about);
            titleView.setOnClickListener(clickListener);
            imageView = (ImageView) itemView.findViewById(R.id.offer_image);
        }
    }

    /**
     * Works on the fragment's own offers list, so the in-place update in showOffers and the
     * position lookup in onClick see the same data.
     */
    public static class OfferListAdapter extends RecyclerView.Adapter {

        private Context context;
        private List<Offer> offers;
        private View.OnClickListener clickListener;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((OfferViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public OfferListAdapter(Context context, List<Offer> offers, View.OnClickListener clickListener) {
            this.context = context;
            this.offers = offers;
            this.clickListener = clickListener;
        }

        public OfferViewHolder createHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_offers, parent, false);
            // Clicks on the row itself also go to onClick, whose default branch handles any id
            // other than offer_tnc_about.
            itemView.setOnClickListener(clickListener);
            return new OfferViewHolder(itemView, clickListener);
        }

        public void bindHolder(OfferViewHolder holder, int position) {
            Offer offer = offers.get(position);
            // Glide shows the square default image while loading and on failure.
            Glide.with(context).load(offer.imageUrl)
                    .placeholder(R.drawable.ic_default_img_square_211).error(R.drawable.ic_default_img_square_211)
                    .into(holder.imageView);
            // The position is stored so onClick can find which offer's terms to show.
            holder.titleView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return offers.size();
        }
    }
}
