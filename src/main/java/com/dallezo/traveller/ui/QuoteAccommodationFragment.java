/*
 * Shows a quote's hotel groups as inflated cards and lets the traveller accept or reject a hotel,
 * open its details or photos, or open the full list. Arguments supply the trip, quote and possibly
 * the list; without a list, onViewCreated prepares a HotelListRequest that onStart runs and onStop
 * cancels, and hotelListCallback renders the result or removes this fragment when it is empty.
 * Accept and reject build their payload from deep clones of hotelList, with the clicked hotel's
 * status changed only for that build. The local status is changed for good only once the server
 * reply arrives, and then the paired buttons are restyled.
 */
package com.dallezo.traveller.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.QuoteAccommodationActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.ViewActivity;
import com.dallezo.traveller.ViewPhotosActivity;
import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.HotelAcceptData;
import com.dallezo.traveller.model.HotelImage;
import com.dallezo.traveller.model.Image;
import com.dallezo.traveller.model.Quote;
import com.dallezo.traveller.model.QuoteHotelList;
import com.dallezo.traveller.model.QuoteHotelList.QuoteHotel;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.Convert;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.MAnalytics;
import com.dallezo.traveller.utils.QueryHashMap;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.AccomodationView;
import com.dallezo.traveller.view.CustomScrollView;
import com.dallezo.traveller.view.TTTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AnalyticsDispatcher;
import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.ApiRequest;
import unnamed.EventObject;
import unnamed.EventParam;
import unnamed.HotelAcceptRequest;
import unnamed.HotelListRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import org.aspectj.lang.JoinPoint;
import unnamed.JoinPointCall;
import org.aspectj.runtime.reflect.Factory;
import com.google.gson.JsonObject;
import org.parceler.ParcelWrapper;
import org.parceler.Parcels;
import it.sephiroth.android.library.tooltip.Tooltip;
import unnamed.RoundedCornersTransformation;
import rx.Subscription;
import unnamed.TrackEvent;

public class QuoteAccommodationFragment extends BaseFragment implements View.OnClickListener, CustomDialog.Listener {
    private RequestedTrip requestedTrip;
    private Quote quote;
    /**
     * Groups as last loaded or returned; also written back into the arguments so a recreated
     * fragment reuses it instead of loading again.
     */
    public List<QuoteHotelList> hotelList;
    private LinearLayout hotelListContainer;
    private ProgressBar progressBar;
    private View hotelHeader;
    /**
     * When false only the first group is rendered and the view-all button leads to a full-list
     * screen; newInstance always sets it true.
     */
    private boolean showAllHotels;
    private View leftFooterView;
    private View rightFooterView;
    /**
     * Set in onCreateView when the trip's status is anything but "Converted"; controls the two
     * footer views.
     */
    private boolean tripNotConverted;
    private boolean showNewFormat;
    private String urgencyText;
    private LinearLayout urgencyContainer;
    private String destinationName;
    private Subscription hotelListCall;
    /**
     * Non-null only while a load is wanted and not yet completed; both callback paths reset it, so
     * onStart reloads only after an interrupted or never-started load.
     */
    private HotelListRequest hotelListRequest;
    private View viewAllButton;
    private View retryView;
    /**
     * Last accept and reject views clicked; the server callbacks restyle these views, not the card
     * that was current when the reply was built.
     */
    private View acceptButton;
    private View rejectButton;
    private ProgressDialog progressDialog;
    private CustomDialog rejectDialog;
    private boolean showActionButton;

    /**
     * Rebuilds the container from scratch each call, so it can be re-run after a reload or a
     * result from the full-list screen. Example: three groups with showAllHotels false renders
     * only group 0 and shows the view-all button; with one group the button keeps its layout
     * visibility. Ends by tracking a "Quote Hotel Viewed" or "Quote Hotel List Viewed" event with
     * trip, quote, origin and page attributes.
     */
    private void showHotelList(
            final RequestedTrip requestedTrip,
            final Quote quote,
            final String eventOrigin, final String pageFullName
    ) {
        hotelListContainer.removeAllViews();
        int addItemCount = hotelList.size();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        if (!showAllHotels) {
            addItemCount = hotelList.size() > 1 ? 1 :hotelList.size();
            if (hotelList.size() > 1) {
                viewAllButton.setVisibility(View.VISIBLE);
            }
        } else {
            hotelHeader.setVisibility(View.GONE);
        }

        if (tripNotConverted) {
            leftFooterView.setVisibility(View.VISIBLE);
            rightFooterView.setVisibility(View.VISIBLE);
        } else {
            leftFooterView.setVisibility(View.GONE);
            rightFooterView.setVisibility(View.GONE);
        }

        // Both bounds are checked, so an empty list adds nothing and addItemCount can never exceed
        // the list size.
        for (int i = 0; i < hotelList.size() && i < addItemCount; i++) {
            addHotelGroup(hotelList.get(i), inflater);
        }
        HashMap<String, Object> trackableAttributes = new HashMap<>();
        trackableAttributes.putAll(requestedTrip.getTrackableAttributes());
        trackableAttributes.putAll(quote.getTrackableAttributes());
        trackableAttributes.put("event_origin_uri", eventOrigin);
        trackableAttributes.put("page_fullname", pageFullName);
        MAnalytics
                .create()
                .setSegment(true)
                .setCleverTap(true)
                .trackEvent(showAllHotels ? "Quote Hotel List Viewed" : "Quote Hotel Viewed", trackableAttributes);
    }

    /**
     * Adds a titled group header, then each hotel card with a divider between consecutive cards
     * but not after the last one; a null group still gets an empty title.
     */
    private void addHotelGroup(QuoteHotelList hotelList, LayoutInflater inflater) {
        View group = inflater.inflate(R.layout.v_quote_hotel_group, hotelListContainer, false);
        TextView title = (TextView) group.findViewById(R.id.title);
        title.setText(hotelList != null ? hotelList.title : "");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hotelListContainer.addView(group, params);

        if (hotelList != null && hotelList.hotels != null) {

            // One shared params object gives every card an 8dp margin on all sides.
            int dp8 = UtilFunctions.dpToPx(getActivity(), 8);
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cardParams.setMargins(dp8, dp8, dp8, dp8);

            int i = 0;
            for (QuoteHotel hotel : hotelList.hotels) {
                addHotelCard(hotel, inflater, cardParams);
                i++;
                if(i< hotelList.hotels.size()){
                    params.topMargin = 0;
                    params.bottomMargin = 0;
                    addDivider(inflater);
                }
            }
        }
    }

    private void addDivider(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.layout_divinder, hotelListContainer, false);
        hotelListContainer.addView(view);
    }

    /**
     * Fills one card; a missing hotelInfo falls back to an empty name, zero stars and the "No
     * description available." text. The card and the photo row carry the hotel as their tag, which
     * onClick reads back.
     */
    private void addHotelCard(final QuoteHotel hotel, LayoutInflater inflater, LinearLayout.LayoutParams params) {
        View view = inflater.inflate(R.layout.v_quote_hotel, hotelListContainer, false);
        hotelListContainer.addView(view, params);

        TextView location = (TextView) view.findViewById(R.id.location);
        location.setText(hotel.cityName == null ? "" : hotel.cityName);

        float rating = 0;
        if (hotel.hotelInfo != null) {
            // The category string is parsed as the star count; unparsable text gives 0, and the
            // int cast truncates, so "4.5" shows four stars and "4 Star".
            rating = !TextUtils.isEmpty(hotel.hotelInfo.category) ?
                    Convert.parseFloatOr(hotel.hotelInfo.category, 0) :
                    0;
        }

        RatingBar ratingbar = (RatingBar) view.findViewById(R.id.ratingbar);
        ratingbar.setRating((int) rating);

        TextView starTextView = (TextView) view.findViewById(R.id.ratingtext);
        starTextView.setText(String.format("%s Star", (int)rating));

        TextView nameTextView = (TextView) view.findViewById(R.id.hotelname);
        nameTextView.setText(hotel.hotelInfo != null && hotel.hotelInfo.name != null ? hotel.hotelInfo.name : "");

        TextView roomTypeTextView = (TextView) view.findViewById(R.id.roomType);
        roomTypeTextView.setText(String.format("Room Type : %s", hotel.roomType));

        CustomScrollView scrollView = (CustomScrollView) view.findViewById(R.id.scrollview);
        // Scrolling is turned off so the description box does not take touch scrolling from the
        // card.
        scrollView.setScrollable(false);
        TextView hotelDesc = (TextView) view.findViewById(R.id.hotel_desc);
        String description = hotel.hotelInfo != null && !TextUtils.isEmpty(hotel.hotelInfo.desc) ? hotel.hotelInfo.desc : "No description available.";
        // Descriptions may hold HTML markup, so they are rendered through Html.fromHtml.
        hotelDesc.setText(Html.fromHtml(description));

        ImageView hotelImage = (ImageView) view.findViewById(R.id.iv_hotel);
        List<HotelImage> hotelImages = hotel.hotelImages;
        if (hotelImages != null && hotelImages.size() > 0) {
            // Only the first image is shown, with rounded corners; the default hotel drawable
            // covers both loading and a failed load.
            Glide
                    .with(this)
                    .load(hotelImages.get(0).lImageUrl)
                    .transform(new BitmapTransformation[]{new RoundedCornersTransformation(
                            getActivity(),
                            UtilFunctions.dpToPx(getActivity(), 2f),
                            UtilFunctions.dpToPx(getActivity(), 5f)
                    )})
                    .placeholder(R.drawable.hotel_default)
                    .error(R.drawable.hotel_default)
                    .into(hotelImage);
        } else {
            hotelImage.setImageResource(R.drawable.hotel_default);
        }

        view.setTag(hotel);
        view.setOnClickListener(this);

        // View Photos
        View photoContainer = view.findViewById(R.id.ll_viewphotos);
        View photoIcon = view.findViewById(R.id.ic_photo);

        // The photo row is clickable only when there are images; INVISIBLE keeps the icon's space
        // so the layout does not shift.
        if (hotelImages != null && hotelImages.size() > 0) {
            photoContainer.setOnClickListener(this);
            photoContainer.setTag(hotel);
            photoIcon.setVisibility(View.VISIBLE);
        } else {
            photoIcon.setVisibility(View.INVISIBLE);
            photoContainer.setOnClickListener(null);
        }

        AccomodationView tripAdvisorView = (AccomodationView) view.findViewById(R.id.trip_advisor);
        // The hotel info is stored under a view tag id before the load call, which then reads it
        // from there.
        tripAdvisorView.setTag(R.id.advisor_interface, hotel.hotelInfo);
        tripAdvisorView.loadTripAdvisorData();

        view.findViewById(R.id.qa_status).setVisibility(View.GONE);
    }

    /**
     * Styles a pair of buttons from the hotel's state: selected, white tint and the
     * "accepted"/"rejected" text when set, blue tint and the action text otherwise. Either button
     * may be null and is then skipped.
     */
    private void updateActionButtons(QuoteHotel hotel, TextView acceptButton, TextView rejectButton) {

        if (acceptButton != null) {
            acceptButton.setText(hotel.isApproved() ? R.string.qh_accept_text_accepted : R.string.qa_accept_text);
            acceptButton.setSelected(hotel.isApproved());
            int textColor = hotel.isApproved() ? getResources().getColor(android.R.color.white) : getResources().getColor(R.color
                    .tt_blue_light);
            tintDrawable(acceptButton, textColor);
        }

        if (rejectButton != null) {
            rejectButton.setText(hotel.isRejected() ? R.string.qa_rejected_message : R.string.qa_reject_text);
            rejectButton.setSelected(hotel.isRejected());
            int textColor = hotel.isRejected() ? getResources().getColor(android.R.color.white) : getResources().getColor(R.color
                    .tt_blue_light);
            tintDrawable(rejectButton, textColor);
        }
    }

    /**
     * Needs a left compound drawable; mutate() gives this view its own copy, so the colour filter
     * does not spread to other views sharing the same drawable.
     */
    private void tintDrawable(TextView view, int color) {
        Drawable drawable = view.getCompoundDrawables()[0].mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        view.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Builds the server payload from deep copies of every group, merging each group's status map,
     * so the caller can change a hotel briefly and restore it without the map changing afterwards.
     */
    private QueryHashMap<String, JsonObject> buildHotelAcceptMap() {
        List<QuoteHotelList> dirtyHotelList = cloneHotelList(hotelList);
        QueryHashMap<String, JsonObject> hotelAcceptMap = new QueryHashMap<>();
        for (QuoteHotelList hotelList : dirtyHotelList) {
            hotelAcceptMap.putAll(hotelList.buildStatusMap());
        }
        return hotelAcceptMap;
    }

    /**
     * Must be called while the hotel holds its approved status, because the payload is built at
     * once from a clone; onClick restores the old status right after this returns. The progress
     * dialog can be dismissed by back but not by touching outside.
     */
    private void acceptHotel(final QuoteHotel hotel) {

        // Dialog message
        String msg = "Please wait...";
        progressDialog = ProgressDialog.show(getActivity(), "", msg, true, true);
        progressDialog.setCanceledOnTouchOutside(false);
        HotelAcceptData hotelData = new HotelAcceptData();
        hotelData.hotelAcceptMap = buildHotelAcceptMap();

        HotelAcceptRequest request = new HotelAcceptRequest(hotelData, ((BaseActivity) getActivity()).getLoggedInUser().email, quote.id);
        getApiManager().execute(request, new ApiCallback() {
            @Override
            protected void onSuccess(Object data) {
                onAcceptSuccess((APIResponse) data);
            }

            protected void onAcceptSuccess(APIResponse response) {
                super.onSuccess(response);
                LogUtils.debug("QuoteAccDetailFragment", "Success " + response.toString());
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // The hotel is marked approved only on success, and only if a button was recorded,
                // then the tag-linked reject button is restyled too and a tooltip is shown above
                // the accept button.
                if (acceptButton != null) {
                    hotel.approve();
                    updateActionButtons(hotel, (TextView) acceptButton, (TextView) acceptButton.getTag(R.id.review_data));
                    UtilFunctions.showTooltipAt(getActivity(), acceptButton, getString(R.string.accept_tooltip_text), Tooltip.Gravity.TOP);
                }
            }

            @Override
            protected void onError(ApiError error) {
                super.onError(error);
                LogUtils.debug("QuoteAccDetailFragment", "Failed " + error.getMessage());
                // On failure only the dialog is closed; the hotel keeps its previous status and
                // the buttons are unchanged.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * Linear search across all groups; returns the first hotel with that quoteCityId, or null if
     * none matches.
     */
    private QuoteHotel findHotelByQuoteCityId(int quoteCityId) {
        for (QuoteHotelList list : hotelList) {
            for (QuoteHotel hotel : list.hotels) {
                if (hotel.quoteCityId == quoteCityId) return hotel;
            }
        }
        return null;
    }

    @Override
    public ApiRequest createRequest(int quoteCityId, int checkedItemId, int destinId, int statusId, String reason, Bundle savedInstance) {
        HotelAcceptData hotelData = new HotelAcceptData();
        QuoteHotel hotel = findHotelByQuoteCityId(quoteCityId);
        if (hotel != null) {

            int status = hotel.status;
            hotel.reject();
            hotel.rejectReason = getResources().getStringArray(R.array.hotel_list_string_array)[checkedItemId];
            hotel.otherRejectReason = reason;

            hotelData.hotelAcceptMap = buildHotelAcceptMap();
            hotel.status = status;
        }
        return new HotelAcceptRequest(hotelData, ((BaseActivity) getActivity()).getLoggedInUser().email, quote.id);
    }

    @Override
    public void onResponse(int quoteCityId, APIResponse response, Bundle savedInstance) {
        QuoteHotel hotel = findHotelByQuoteCityId(quoteCityId);
        LogUtils.debug("QuoteAccDetailFragment", "doOnSuccess" + hotel.quoteCityId);
        rejectDialog.dismiss();
        if (rejectButton != null) {
            hotel.reject();
            updateActionButtons(hotel, (TextView) rejectButton.getTag(R.id.review_data), (TextView) rejectButton);
        }
    }

    /**
     * Any group whose cloneDeep throws is logged and left out, so its hotels are missing from the
     * built payload.
     */
    private List<QuoteHotelList> cloneHotelList(List<QuoteHotelList> hotelList) {
        List<QuoteHotelList> dirtyHotelList = new ArrayList<>();
        for (QuoteHotelList hotel : hotelList) {
            try {
                dirtyHotelList.add(hotel.cloneDeep());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return dirtyHotelList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hotel_card: {
                QuoteHotel hotel = (QuoteHotel) v.getTag();
                // The origin URI is built from the screen name with "Hotel List" as the section.
                opentHotelDetailActivity(requestedTrip, quote, hotel, Autils.buildEventOriginUri(getScreenName(), "Hotel List", "",""), getScreenName());
            }
            break;

            case R.id.ll_viewphotos: {
                QuoteHotel hotel = (QuoteHotel) v.getTag();
                List<HotelImage> hotelImages = hotel.hotelImages;
                List<Image> images = new ArrayList<>();
                String name = hotel.hotelInfo != null ? hotel.hotelInfo.name : null;
                // Each hotel image becomes an Image with only its large URL, passed to the photo
                // viewer as a wrapped parcel.
                for (int i = 0, size = hotelImages.size(); i < size; i++) {
                    images.add(new Image(hotelImages.get(i).lImageUrl, null));
                }
                Intent in = new Intent(getActivity(), ViewPhotosActivity.class);
                in.putExtra("i am the parcel", Parcels.wrap(images));
                startActivity(in);
            }
            break;

            case R.id.action_positive_btn: {
                acceptButton = v;
                QuoteHotel hotel = (QuoteHotel) v.getTag();
                // The status is switched to approved only for the duration of acceptHotel's
                // synchronous payload build, then reverted; the success callback approves it for
                // real. An already approved hotel makes no request.
                int previous = hotel.status;
                if (!hotel.isApproved()) {
                    hotel.approve();
                    acceptHotel(hotel);
                    hotel.status = previous;
                }
            }
            break;

            case R.id.action_negative_btn: {
                rejectButton = v;

                QuoteHotel hotel = (QuoteHotel) v.getTag();
                rejectDialog =
                        new CustomDialog.Builder(getActivity(), R.array.hotel_reject_options, getString(R.string.qh_reason_msg),
                                getString(R.string.submit_button_text))
                                .setHints(new int[]{R.array.hotel_reject_hints}).build();
                // The hotel's quoteCityId is passed as the target request code, the id later
                // handed to createRequest and onResponse to find the hotel.
                rejectDialog.setTargetFragment(this, hotel.quoteCityId);
                rejectDialog.show(getFragmentManager(), "CustomDialog");

            }
            break;

            case R.id.btn_view_hotel_list: {
                Intent in = new Intent(getActivity(), QuoteAccommodationActivity.class);
                in.putExtra("heading_view", getString(R.string.qa_all_hotels_text));
                in.putExtra("requested_trip", Parcels.wrap(requestedTrip));
                in.putExtra("quote", Parcels.wrap(quote));
                in.putExtra("arg_hotel_list", Parcels.wrap(hotelList));
                in.putExtra("arg_show_all_hotels", true);
                in.putExtra("arg_show_new_format", showNewFormat);
                in.putExtra("destination_name", destinationName);
                in.putExtra("quote_hotel_urgency_text", urgencyText);
                // Request code 1 is the one onActivityResult checks to take back the possibly
                // edited list.
                startActivityForResult(in, 1);
            }
            break;

            // Forwards the footer click to the host, which therefore must be a
            // QuoteAccommodationActivity.
            case R.id.v_hotel_footer_left_view: {
                ((QuoteAccommodationActivity) getActivity()).onClick(v);
            }
            break;

        }
    }

    /**
     * Static description of opentHotelDetailActivity's execution point, built once in the static
     * initialiser and reused for every call.
     */
    private static JoinPoint.StaticPart hotelDetailJoinPoint = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("QuoteAccommodationFragment.java",
                QuoteAccommodationFragment.class);
        hotelDetailJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "opentHotelDetailActivity",
                        "com.dallezo.traveller.ui.QuoteAccommodationFragment",
                        "com.dallezo.traveller.model.RequestedTrip:com.dallezo.traveller.model.Quote:com.dallezo.traveller.model.QuoteHotelList$QuoteHotel:java.lang.String:java.lang.String",
                        "requestedTrip:quote:hotel:eventOrigin:screenName", "", "void"), 461);
    }

    /**
     * The annotations mark the trip and quote as event objects and the two strings as event
     * parameters of the "Quote Hotel Clicked" event. The body only packs this fragment, the
     * arguments and a fresh join point into a JoinPointCall for AnalyticsDispatcher; any throwable
     * is rethrown unchanged.
     */
    @TrackEvent(value = "Quote Hotel Clicked")
    public void opentHotelDetailActivity(
            @EventObject RequestedTrip requestedTrip,
            @EventObject Quote quote,
            QuoteHotel hotel,
            @EventParam(value = "event_origin_uri") String eventOrigin,
            @EventParam(value = "page_fullname") String screenName
    ) {
        try {
            JoinPoint joinPoint = Factory.makeJP(hotelDetailJoinPoint, this, this, new Object[]{requestedTrip, quote, hotel, eventOrigin, screenName});
            AnalyticsDispatcher.getInstance().dispatch(new unnamed.JoinPointCall(new Object[]{this, requestedTrip, quote, hotel, eventOrigin, screenName, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Opens ViewActivity with fragment type 11 for one hotel, passing trip, quote and hotel as
     * parcels and the hotel name as the heading (empty without hotelInfo). Launching goes through
     * startActivityWithOrigin so the event origin travels with the intent.
     */
    public static final void startHotelDetailActivity(QuoteAccommodationFragment quoteAccommodationFragment, RequestedTrip requestedTrip, Quote quote, QuoteHotel hotel, String eventOrigin, String screenName, JoinPoint joinPoint) {
        Intent in = new Intent(quoteAccommodationFragment.getActivity(), ViewActivity.class);
        in.putExtra("requested_trip", Parcels.wrap(requestedTrip));
        in.putExtra("quote", Parcels.wrap(quote));
        in.putExtra("heading_view", hotel.hotelInfo == null ? "" : hotel.hotelInfo.name);
        in.putExtra("fragment_type", 11);
        in.putExtra("hotel", Parcels.wrap(hotel));
        quoteAccommodationFragment.startActivityWithOrigin(in,eventOrigin);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned list replaces the current one and is saved in the arguments before
        // re-rendering, so accept and reject changes made on the full-list screen show here too.
        if (requestCode == 1) {
            hotelList = (List<QuoteHotelList>) Parcels.unwrap(data.getParcelableExtra("arg_hotel_list"));
            getArguments().putParcelable("arg_hotel_list", Parcels.wrap(hotelList));
            showHotelList(requestedTrip, quote, eventOriginUri, getScreenName());
        }
    }

    /**
     * Copies the given arguments rather than sharing the bundle, and forces the full-list mode.
     */
    public static Fragment newInstance(Bundle args) {
        QuoteAccommodationFragment fragment = new QuoteAccommodationFragment();
        Bundle newArgs = new Bundle(args);
        newArgs.putBoolean("arg_show_all_hotels", true);
        fragment.setArguments(newArgs);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All state comes from the arguments; a missing action-button flag defaults to true, and
        // the screen name depends on the show-all mode.
        if (getArguments() != null) {
            Bundle args = getArguments();
            requestedTrip = (RequestedTrip) Parcels.unwrap(args.getParcelable("requested_trip"));
            quote = (Quote) Parcels.unwrap(args.getParcelable("quote"));
            hotelList = (List<QuoteHotelList>) Parcels.unwrap(args.getParcelable("arg_hotel_list"));
            showAllHotels = args.getBoolean("arg_show_all_hotels");
            setScreenName(Autils.pageFullName(showAllHotels ? "Quote Hotels List Page" : "Quote Hotel Detail Page"));
            showNewFormat = args.getBoolean("arg_show_new_format");
            destinationName = args.getString("destination_name");
            urgencyText = args.getString("quote_hotel_urgency_text");
            showActionButton = args.getBoolean("ARG_SHOW_ACTION_BTN", true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_quote_accommodation, container, false);
        hotelListContainer = (LinearLayout) view.findViewById(R.id.hotel_container);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        hotelHeader = view.findViewById(R.id.hotel_header);

        viewAllButton = view.findViewById(R.id.btn_view_hotel_list);
        viewAllButton.setOnClickListener(this);
        // The parent container is made visible here because the empty-list path hides it.
        container.setVisibility(View.VISIBLE);
        urgencyContainer = (LinearLayout) view.findViewById(R.id.hotel_urgency_container);
        showUrgencyText((TTTextView) view.findViewById(R.id.tv_hotel_urgency_text), urgencyText);

        leftFooterView = view.findViewById(R.id.v_hotel_footer_left_view);
        leftFooterView.setOnClickListener(this);
        rightFooterView = view.findViewById(R.id.v_hotel_footer_right_view);
        // A null trip leaves the footers hidden; any status other than "Converted" shows them.
        if (requestedTrip != null && !"Converted".equals(requestedTrip.status)) {
            tripNotConverted = true;
        }
        return view;
    }

    private void showUrgencyText(TTTextView tvQuoteUrgency, final String text) {
        // Empty or null text leaves the urgency container in its layout state.
        if(TextUtils.isEmpty(text))
            return;
        tvQuoteUrgency.setText(text);
        urgencyContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A list from the arguments is rendered at once; otherwise only the request is made here
        // and onStart starts it.
        if (hotelList == null) {
            hotelListRequest = new HotelListRequest(requestedTrip.id, quote.id);
        } else {
            showHotelList(requestedTrip, quote, eventOriginUri, getScreenName());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (hotelListRequest != null) {
            startHotelListLoad();
        }
    }

    /**
     * Shows the progress bar over the container and keeps the subscription so onStop can cancel
     * it.
     */
    private void startHotelListLoad() {
        showLoading(true, hotelListContainer, progressBar);
        hotelListCall = getApiManager().execute(hotelListRequest, hotelListCallback);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unsubscribing means neither callback runs, so hotelListRequest stays set and the next
        // onStart loads again.
        if (hotelListCall != null) {
            hotelListCall.unsubscribe();
        }
    }

    /**
     * The stub is inflated on first use and later only made visible again. The retry click starts
     * a new load only if no request is pending.
     */
    private void showRetryView() {
        if (retryView == null) {
            ViewStub viewStub = (ViewStub) getView().findViewById(R.id.ll_view_stub_retry);
            retryView = (viewStub == null) ? retryView.findViewById(R.id.ll_retry) : viewStub.inflate();
        } else {
            retryView.setVisibility(View.VISIBLE);
        }

        retryView.findViewById(R.id.ll_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryView.setVisibility(View.GONE);
                if (hotelListRequest == null) {
                    hotelListRequest = new HotelListRequest(requestedTrip.id, quote.id);
                    startHotelListLoad();
                }
            }
        });
    }

    private ApiCallback<List<QuoteHotelList>> hotelListCallback = new ApiCallback<List<QuoteHotelList>>() {
        @Override
        public void onSuccess(List<QuoteHotelList> data) {
            onHotelListLoaded(data);
        }

        @Override
        public void onError(ApiError error) {
            // Clearing the request before showing the retry view stops onStart from reloading by
            // itself; only the retry click loads again.
            hotelListRequest = null;
            QuoteAccommodationFragment.this.showLoading(false, hotelListContainer, progressBar);
            showRetryView();
        }

        public void onHotelListLoaded(List<QuoteHotelList> hotelList) {
            // The loaded list is stored in the arguments so a recreated fragment skips the network
            // load.
            hotelListRequest = null;
            QuoteAccommodationFragment.this.hotelList = hotelList;
            QuoteAccommodationFragment.this.getArguments().putParcelable("arg_hotel_list", Parcels.wrap
                    (QuoteAccommodationFragment.this.hotelList));

            if (QuoteAccommodationFragment.this.hotelList.size() > 0) {
                QuoteAccommodationFragment.this.showLoading(false, hotelListContainer, progressBar);
                showHotelList(requestedTrip, quote, eventOriginUri, getScreenName());
            } else if (getView() != null) {
                View parentView = (View) getView().getParent();
                getParentFragment().getChildFragmentManager().beginTransaction().remove(QuoteAccommodationFragment.this).commitAllowingStateLoss();
                parentView.setVisibility(View.GONE);
            }
        }
    };

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure turns the cast into no check, so any throwable leaves unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

}
