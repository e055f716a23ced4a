/*
 * Shows the detail screen for one travel destination, which comes either as a parcel in the
 * launching intent or, for deep links, as an "<id>-<name>" path segment whose id is fetched from
 * the API in onStart. Once a destination is held, initViewsAndFragments fills the header (best
 * months, image, operators, bookings, price) and adds the packages, attractions, testimonials and
 * how-to-reach fragments, which call back into onPackageSelected, onPackagesLoaded and
 * onAttractionsLoaded. A cursor loader over the wishlist content URI refills wishlistIds and
 * drives the wishlist checkbox, and checkbox clicks write the record and send an event. The
 * destination field stays null until loaded, so the request button and wishlist handlers test it
 * before use. Screen open and close events are sent from onStart and onPause.
 */
package com.dallezo.traveller;

import org.parceler.Parcels;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.dallezo.traveller.app.TravellerApplication;
import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.model.Image;
import com.dallezo.traveller.model.Package;
import com.dallezo.traveller.model.ParsedAttractionList;
import com.dallezo.traveller.model.ResWrapper;
import com.dallezo.traveller.ui.AttractionFragment;
import com.dallezo.traveller.ui.HowToReachFragment;
import com.dallezo.traveller.ui.PackagesFragment;
import com.dallezo.traveller.ui.TestimonialsFragment;
import com.dallezo.traveller.utils.AnalyticsManager;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.Convert;
import com.dallezo.traveller.utils.MAnalytics;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.utils.TrackableHashMap;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.TTTextView;

import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import unnamed.EventParam;
import unnamed.TrackEvent;
import unnamed.EventObject;
import unnamed.DestinationRequest;
import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.TravellerContract;
import unnamed.RoundedCornersTransformation;
import rx.Subscription;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * The three URI patterns route to this activity. The {arg_dest_id_name} placeholder is read in
 * onCreate as the "arg_dest_id_name" extra when the "is_deep_link_flag" extra is present.
 */
@DeepLink({"https://holidays.example/travel-to/{arg_dest_id_name}",
        "http://holidays.example/travel-to/{arg_dest_id_name}",
        "tt://holidays.example/travel-to/{arg_dest_id_name}"})
public class DestinationDetailActivity extends BaseActivity implements LoaderManager.LoaderCallbacks
        , View.OnClickListener, AttractionFragment.AttractionListener, PackagesFragment.OnPackageSelectedListener, PackagesFragment.PackagesLoadedListener {
    // Intent extra key for the parceled Destination; loadDestination also writes the fetched
    // destination back under this key.
    public static String destinationExtraKey = "destination";
    // Null until it is unwrapped from the intent or returned by the API, so click handlers and
    // onStart test it before use.
    private Destination destination;
    // Comes from the parcel or from the deep link segment; it stays 0 when the segment has no "-",
    // and getFormUrl then returns null.
    private int destinationId;
    private String destinationName;
    // The in-flight destination API call; it is unsubscribed in onStop and before a retry starts a
    // new one.
    private Subscription destinationRequest;
    // Attraction images in insertion order, with duplicates dropped by Image equality;
    // onAttractionsLoaded builds it and the photo viewer receives all of it. It is null until
    // attractions load.
    private LinkedHashSet<Image> imageSet = null;
    AdapterView.OnItemClickListener optionsItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only position 0 is handled, matching the single "call customer care" entry that
            // showOptionsPopup builds.
            switch (position) {
                case 0:
                    try {
                        // ACTION_DIAL opens the dialer with the help line filled in but does not
                        // place the call; if no activity can handle it, startActivity throws and
                        // the toast is shown instead.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + appConfig.helpLineNumber));
                        startActivity(callIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(DestinationDetailActivity.this, R.string.can_notcall_in_tablets, Toast.LENGTH_SHORT).show();
                    }
                    // The popup is closed whether or not the dialer could be opened.
                    optionsPopup.dismiss();
                    break;
            }

        }
    };
    private View progressView;
    private View errorView;
    private Button requestButton;
    private CheckBox wishlistCheckBox;
    private LinearLayout imagesLayout;
    private TTTextView bottomText;
    private TTTextView planHolidaysText;
    View.OnClickListener optionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showOptionsPopup(v);
        }
    };
    // Keeps the last popup shown so the item click listener can dismiss it.
    private ListPopupWindow optionsPopup;
    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(DestinationDetailActivity.this, ViewPhotosActivity.class);
            // The whole set is copied into a list, so the position tag set in onAttractionsLoaded
            // indexes the same image in the viewer.
            intent.putExtra("i am the parcel", Parcels.wrap(new ArrayList(imageSet)));
            intent.putExtra("imagePosition", (int) v.getTag(R.id.tag_position));
            startActivity(intent);
        }
    };
    // Destination ids read from the wishlist content provider; the whole set is rebuilt on each
    // loader result.
    private Set<Integer> wishlistIds = new HashSet<>();

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The class implements the raw LoaderCallbacks type, so the loader and data are cast here;
        // loader 0 is the only loader created and its data is a wishlist cursor.
        onWishlistLoaded((Loader<Cursor>) loader, (Cursor) data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        UtilFunctions.addIconButton(getActivity(), toolbar, R.drawable.share, optionsClickListener);

        UtilFunctions.addNotificationWidget(getActivity(), toolbar, TravellerContract.WishlistDestinationContract.CONTENT_URI, this);

        progressView = findViewById(R.id.progress_view);
        wishlistCheckBox = (CheckBox) findViewById(R.id.wishlist_checkbox);
        imagesLayout = (LinearLayout) findViewById(R.id.images_layout);
        bottomText = (TTTextView) findViewById(R.id.enquire_text);
        planHolidaysText = (TTTextView) findViewById(R.id.plan_holidays_text);
        wishlistCheckBox.setOnClickListener(this);


        String segmentDestinationName = "";

        // Deep link path: destination stays null, so views and fragments are built only after
        // onStart fetches it.
        if (getIntent().getExtras().containsKey("is_deep_link_flag")) {
            // the deep link path segment has the form "<id>-<name>"
            String nameID = getIntent().getExtras().getString("arg_dest_id_name");
            // For example "12-north-goa" splits into ["12", "north", "goa"]: the id becomes 12,
            // and the id slot is blanked before the join so it does not reappear in the name,
            // while segmentDestinationName takes only the first piece, "north".
            String[] nameIDs = nameID.split("-");
            if (nameIDs.length > 1) {
                destinationId = Convert.parseInt(nameIDs[0]);
                nameIDs[0] = "";
                destinationName = UtilFunctions.joinNonEmpty("-", Arrays.asList(nameIDs));
                segmentDestinationName = nameIDs[1];
            }
            setPageFullName(Autils.buildPageFullName("Destination Page", segmentDestinationName));
        } else {
            // Parcel path: the destination is known at once, the views are built here, and onStart
            // skips the fetch because the field is already set.
            destination = Parcels.unwrap(getIntent().getParcelableExtra(destinationExtraKey));
            destinationId = destination.id;
            destinationName = destination.name;
            segmentDestinationName = destination.name;
            setPageFullName(Autils.buildPageFullName("Destination Page", segmentDestinationName));
            initViewsAndFragments(savedInstanceState, destination, eventOriginUri, getPageFullName());
        }

        initScreenTracking("Destination Page", segmentDestinationName, getPageFullName());

        requestButton = (Button) findViewById(R.id.request_button);
        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the fetch finishes there is no destination to attach to the request, so
                // the click only shows a message.
                if (destination == null) {
                    Snackbar.make(findViewById(android.R.id.content), "Please wait while loading data", Snackbar.LENGTH_SHORT).show();
                    return;
                }
                String uri = Autils.buildEventOriginUri(getPageFullName(),
                        "Package Request", null, getString(R.string.request_trip));
                // The lead-funnel properties returned here travel to the request form as the
                // "ARG_SEGMENT_PROP" extra.
                Map<String, Object> segmentMeta = Autils.logLeadFunnel(
                        Autils.destinationLabel(destination),
                        getPageFullName(),
                        uri,
                        destination.getName(),
                        1);
                Intent intent = UtilFunctions.getRequestCreationIntent(getActivity());
                // The request form takes a list of destinations, so this one is wrapped in a
                // one-element list.
                List<Destination> destList = new ArrayList<>(1);
                destList.add(destination);
                intent.putExtra("arg_destination", Parcels.wrap(destList));
                intent.putExtra("is_creating_new", true);
                intent.putExtra("arg_form_filledon_url", getFormUrl());
                intent.putExtra("ARG_SEGMENT_PROP", Parcels.wrap(segmentMeta));
                startActivityWithOrigin(intent, uri);
            }
        });

        // Loader id 0 matches the only case in onCreateLoader; its cursor arrives through
        // onLoadFinished into onWishlistLoaded.
        getSupportLoaderManager().initLoader(0, null, this);

        // Experiment variant from remote config; any value other than the two named ones, an empty
        // string included, falls to the default display name.
        String variant = FirebaseRemoteConfig.getInstance().getString("view_all_pkg_exp");
        String variantDisplayName;
        switch (variant) {
            case "view_all_pkg_btn":
                variantDisplayName = "Variant 0-Control";
                break;
            case "view_all_pkg_card":
                variantDisplayName = "Variant 1-On";
                break;
            default:
                variantDisplayName = "Variant 2-On";
                break;
        }
        // The experiment view is reported by calling expViewed, whose body is empty; its
        // @TrackEvent annotation and @EventObject parameter describe the event.
        expViewed(
                TrackableHashMap.buildUpon()
                        .expId(4)
                        .expName("ANDROID_DESTINATION_DETAIL_VIEW_ALL_PACKAGE_V1")
                        .variationName(variantDisplayName)
                        .integrationName("firebase")
                        .integrationVersion("10.2.1")
        );

        setupPlanHolidays();
        setupBottomBar(imagesLayout, 0);
    }

    @TrackEvent(action = "Experiment Viewed", priority = 100)
    public void expViewed(@EventObject TrackableHashMap evenProps) {
    }

    private void showOptionsPopup(View anchorView) {
        List<String> optionList = new ArrayList<>();
        optionList.add(getString(R.string.call_customercare));
        optionsPopup = UtilFunctions.showListPopup(getActivity(), anchorView, optionList, optionsItemClickListener);
    }

    // Called from onCreate on the parcel path and from the fetch callback; the annotations mark
    // the destination and the two strings as data for the "Destination Viewed" event.
    @TrackEvent(action = "Destination Viewed", priority = 100)
    private void initViewsAndFragments(Bundle savedInstanceState, @EventObject Destination destination,
                                       @EventParam(eventParam = "event_origin_uri") String lastOrigin,
                                       @EventParam(eventParam = "page_fullname") String pageName) {
        // Reads the field rather than the parameter; both callers set the field first. With an
        // empty name the header is left unfilled.
        if (!TextUtils.isEmpty(this.destination.getName())) {
            showDestinationDetails();
        }
        // Fragments are added only on a fresh start, since a recreated activity already has them.
        // The fetch path passes null, so the fragment manager is also checked for restored ones.
        if (savedInstanceState == null
                && getSupportFragmentManager().findFragmentByTag("PackagesFragment") == null) {
            // Each fragment is added with a tag, and the "PackagesFragment" tag is what the check
            // above looks for.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.packages_fragment_container, PackagesFragment.newInstance(destination, getPageFullName()), "PackagesFragment")
                    .add(R.id.attraction_fragment, AttractionFragment.newInstance(destination.id), "AttractionFragment")
                    .add(R.id.testimonials, TestimonialsFragment.newInstance(destination.id, false, getPageFullName()), "TestimonialsFragment")
                    .add(R.id.how_to_reach, HowToReachFragment.newInstance(destination.id, destination.name), "HowToReachFragment")
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fetch runs on every start while no destination is held, so a fetch cancelled by
        // onStop is repeated when the screen returns.
        if (destination == null) {
            loadDestination();
        }


		/*
         * Open event calling for specific app open event
		 */

        String uri = "Application Opened";
        // The stored name is the previous screen's event and is sent as this screen's origin; it
        // is then replaced with this screen's name so the next screen reports this one as its
        // origin.
        if (TravellerApplication.getInstance() != null) {
            uri = TravellerApplication.getInstance().openedEventName;
            TravellerApplication.getInstance().openedEventName = getScreenName(getPageFullName());
        }

        String parentProps = Autils.buildEventOriginUri(getPageFullName(), "", "", "");
        sendScreenCall(getPageFullName(), uri,
                getScreenName(getPageFullName()), parentProps, AnalyticsManager.getSessionId());


        // The last active time is also updated in onPause, so it marks both entering and leaving
        // this screen.
        PrefUtils.setLastActiveTime(TravellerApplication.getInstance(), System.currentTimeMillis());


    }

    private void loadDestination() {
        // The progress view is shown and any error view from an earlier failure is hidden before
        // the new request.
        showProgress(true, null, progressView);
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        DestinationRequest request = new DestinationRequest(destinationId);
        destinationRequest = getApiClient().call(request, new ApiCallback<ResWrapper<Destination.DestinationWrapper>>() {
            @Override
            protected void onSuccess(ResWrapper<Destination.DestinationWrapper> destination) {
                onDestinationLoaded(destination);
            }

            @Override
            protected void onError(ApiError error) {
                super.onError(error);
                showProgress(false, null, progressView);
                showErrorView();
            }

            // Named helper called from onSuccess: it stores the destination, writes it back into
            // the intent, then builds views with a null bundle, so fragments are added unless the
            // fragment manager already holds them.
            protected void onDestinationLoaded(ResWrapper<Destination.DestinationWrapper> destination) {
                super.onSuccess(destination);
                showProgress(false, null, progressView);
                DestinationDetailActivity.this.destination = destination.data.destination;
                getIntent().putExtra(destinationExtraKey, Parcels.wrap(DestinationDetailActivity.this.destination));
                initViewsAndFragments(null, destination.data.destination, eventOriginUri, getPageFullName());
            }
        });
    }

    private void showErrorView() {
        if (errorView == null) {
            // The stub can be inflated only once, so later failures reuse the inflated view and
            // only make it visible again.
            errorView = ((ViewStub) findViewById(R.id.error_view_stub)).inflate();
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
        // The retry listener is set again on every failure; it replaces the previous one instead
        // of adding another.
        errorView.findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any outstanding call is cancelled so two responses cannot both write the
                // destination.
                if (destinationRequest != null) {
                    destinationRequest.unsubscribe();
                }
                loadDestination();
            }
        });
    }

    // Fills the header views from the destination field, which must be non-null when this runs.
    protected void showDestinationDetails() {

        String tripDateValue = "";
        String tripDates = destination.best_time_to_visit;
        try {
            if (tripDates != null && !tripDates.isEmpty()) {
                // "<start month>..<end month>", months numbered from 1
                String tripDatesArray[] = tripDates.split("\\.\\.");
                if (tripDatesArray.length == 2) {
                    int startDate = Integer.parseInt(tripDatesArray[0]);
                    // For "3..6", getMonths()[2] gives "March", shortened to "Mar", and index 5
                    // gives "Jun", so the text is "Mar - Jun" in an English locale. A non-numeric
                    // part or a month outside 1 to 12 throws, and the catch leaves the value
                    // empty.
                    String startDateStr = new DateFormatSymbols().getMonths()[startDate
                            - 1].substring(0, 3);
                    int endDate = Integer.parseInt(tripDatesArray[1]);
                    String endDateStr = new DateFormatSymbols().getMonths()[endDate - 1]
                            .substring(0, 3);
                    tripDateValue = (startDateStr + " - " + endDateStr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(tripDateValue)) {
            // INVISIBLE rather than GONE keeps the row's space in the layout.
            findViewById(R.id.best_dates_layout).setVisibility(View.INVISIBLE);
        } else {
            TextView tripDatesView = (TextView) findViewById(R.id.best_dates);
            tripDatesView.setText(tripDateValue);
        }

        ImageView backgroundImageView = (ImageView) findViewById(R.id.image_view);
        // SRC_ATOP tints the image with the cloud_90 color, so text over the background stays
        // readable.
        backgroundImageView.setColorFilter(new PorterDuffColorFilter(getResources()
                .getColor(R.color.cloud_90), PorterDuff.Mode.SRC_ATOP));

        if (destination.largeImage != null) {
            // The source file is kept on disk but the bitmap is not held in the memory cache.
            Glide.with(this).load(destination.largeImage)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.default_img)
                    .centerCrop()
                    .into(backgroundImageView);
        }
        TextView destinationNameView = (TextView) findViewById(R.id.dest_name);
        destinationNameView.setText(destination.name);

        TextView agents = (TextView) findViewById(R.id.dest_agents);
        // With no operators the label is hidden; otherwise the plural string gets the count both
        // for choosing the form and for the text.
        if (destination.agentsCount == 0) {
            agents.setVisibility(View.INVISIBLE);
        } else {
            agents.setText(getResources().getQuantityString(R.plurals.tour_operators_available,
                    destination.agentsCount, destination.agentsCount));
        }
        final TextView trips = (TextView) findViewById(R.id.dest_trips_count);
        if (destination.bookings == 0) {
            trips.setVisibility(View.GONE);
        } else {
            trips.setVisibility(View.VISIBLE);
            trips.setText(destination.bookings + "+ bookings");
        }
        trips.setText(destination.bookings + "+ bookings");

        // The currency name, passed through Html.fromHtml, is joined to the budget with grouping,
        // e.g. 12500 becomes "12,500" in an English locale.
        Spanned price = Html.fromHtml(UtilFunctions.getCurrencyName(this, destination.currency) + NumberFormat
                .getIntegerInstance().format(destination.minBudget));
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(price);
        // Bold covers only the price part, from 0 to price.length().
        strBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, price.length(), 0);
        String perPerson = "/person";
        strBuilder.append(perPerson);
        // The "/person" suffix occupies from price.length() to the builder's end and is drawn at
        // 70 percent size.
        strBuilder.setSpan(new RelativeSizeSpan(0.7f), price.length(),
                price.length() + perPerson.length(), 0);
        TextView destinationPriceView = (TextView) findViewById(R.id.starting_price);
        destinationPriceView.setText(strBuilder);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen view is logged on every resume, with the id and name from onCreate; on the
        // deep link path these come from the parsed segment, not the fetched destination.
        logScreenView("Destination_detail", new String[]{String.valueOf(destinationId), destinationName},
                "Destination_detail_" + destinationName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Home closes the screen; the superclass still sees the item afterwards.
                finish();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    // Callback from PackagesFragment; the annotations mark the package and both strings as data
    // for the "Package Clicked" event.
    @TrackEvent(action = "Package Clicked", priority = 100)
    @Override
    public void onPackageSelected(@EventObject Package packageSelected,
                                  @EventParam(eventParam = "event_origin_uri") String eventOriginUri,
                                  @EventParam(eventParam = "page_fullname") String screenName) {
        Intent packageIntent = new Intent(this, PackageDetailActivity.class);
        // The package detail screen receives the package's setUrl as its name argument, its id,
        // and its destination list.
        packageIntent.putExtra("arg_package_name", packageSelected.setUrl);
        packageIntent.putExtra("id", packageSelected.id);
        packageIntent.putExtra("arg_destination", Parcels.wrap(packageSelected.destinations));
        startActivityWithOrigin(packageIntent, eventOriginUri);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending requests and the destination call are cancelled on stop, and onStart starts the
        // fetch again if the destination is still missing.
        cancelPendingRequests();
        if (destinationRequest != null) {
            destinationRequest.unsubscribe();
        }
    }

    @Override
    public void onPackagesLoaded(ArrayList<Package> packages) {
        // When packages exist the fragment shows them and nothing changes here; for null or empty,
        // the no-packages text is set and the fragment container is hidden.
        if (packages != null && packages.size() > 0) {
            return;
        }
        View packageLayout = findViewById(R.id.packages_fragment_container);
        TTTextView textView = (TTTextView) findViewById(R.id.packages_fragment_text);
        textView.setText(getString(R.string.packages_string_no_destination));
        packageLayout.setVisibility(View.GONE);

    }

    @Override
    protected void onPause() {
        super.onPause();

		/*
		 * close event calling for user interaction event
		 */
        sendScreenClose(getPageFullName(), getScreenName(getPageFullName()),
                Autils.buildEventOriginUri(getPageFullName(), "", "", ""), AnalyticsManager.getSessionId());
        PrefUtils.setLastActiveTime(TravellerApplication.getInstance(), System.currentTimeMillis());

    }

    @Override
    public void onAttractionsLoaded(ParsedAttractionList attractions) {
        // Weight sum 5 with weight 1 per tile means each of up to five tiles takes a fifth of the
        // row width.
        LinearLayout imagesContainer = (LinearLayout) findViewById(R.id.attractions_images_container);
        imagesContainer.setWeightSum(5f);


        List<ParsedAttractionList.ParsedAttraction> attractionList = attractions.parsedAttractions;
        if ((attractionList != null) && attractionList.size() > 0) {
            int imageCount = 0;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            params.rightMargin = UtilFunctions.dpToPx(this, 3f);
            params.weight = 1;

            TextView viewMoreTxt = null;
            imageSet = new LinkedHashSet<>();
            for (ParsedAttractionList.ParsedAttraction parsedAttraction : attractionList) {
                // Attractions lacking either the large or the medium image are skipped and never
                // counted.
                if (TextUtils.isEmpty(parsedAttraction.imageInfo.lImg) ||
                        TextUtils.isEmpty(parsedAttraction.imageInfo.mImg)) {
                    continue;
                }

                // The large image URL identifies the Image, so a second attraction with the same
                // large image is skipped.
                Image image = new Image(attractions.baseUrl + parsedAttraction.imageInfo.lImg, null);
                if (!imageSet.add(image)) {
                    continue;
                }

                // only the first five images get a view, the rest are counted
                if (imageCount >= 5) {
                    imageCount++;
                    continue;
                }
                ImageView imageView = new ImageView(this);

                // imageCount advances only for new images, so the tag equals the image's index in
                // imageSet and in the list given to the photo viewer.
                imageView.setTag(R.id.tag_position, imageCount++);
                imageView.setOnClickListener(photoClickListener);
                // After the increment, 5 means this is the fifth tile, which is wrapped in a frame
                // with a centred text overlay for the "+N" count.
                if (imageCount == 5) {
                    FrameLayout frameLayout = new FrameLayout(this);
                    viewMoreTxt = new TextView(this);
                    viewMoreTxt.setTextAppearance(this, R.style.TextView_whiteHeading);
                    viewMoreTxt.setGravity(Gravity.CENTER);

                    FrameLayout.LayoutParams frameLayoutParams = new FrameLayout
                            .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    frameLayoutParams.gravity = Gravity.CENTER;

                    frameLayout.addView(imageView, frameLayoutParams);
                    frameLayout.addView(viewMoreTxt, frameLayoutParams);
                    imagesContainer.addView(frameLayout, params);
                } else {
                    imagesContainer.addView(imageView, params);
                }
                // Tiles show the medium image with rounded corners, while the set and the viewer
                // hold the large image.
                Glide.with(this).load(attractions.baseUrl + parsedAttraction.imageInfo.mImg)
                        .transform(new BitmapTransformation[]{new RoundedCornersTransformation(this,
                                UtilFunctions.dpToPx(this, 2f),
                                UtilFunctions.dpToPx(this, 5f))})
                        .into(imageView);
            }
            // With 8 unique images, 5 tiles are shown and the fifth reads "+3"; with 5 or fewer
            // nothing is written.
            int extraImageCount = imageSet.size() - 5;
            if (viewMoreTxt != null && extraImageCount > 0) {
                viewMoreTxt.setText("+" + extraImageCount);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == 2131296322) {
            Intent wishlistIntent = new Intent(this, WishlistActivity.class);
            String uri = Autils.buildEventOriginUri(getPageFullName(), "Global Menu",
                    Autils.formatCategoryValue("Destination", destinationId), "");
            startActivityWithOrigin(wishlistIntent, uri);
        } else if (view.getId() == R.id.plan_holidays_text) {
            startPlanHolidays("Destination List/Main", "PLAN MY HOLIDAYS");
        } else {
            // Until the fetch finishes there is no destination to add or remove, so the click only
            // restores the box and shows a message.
            if (destination == null) {
                updateWishlistState();
                Snackbar.make(findViewById(android.R.id.content), "Please wait while loading data", Snackbar.LENGTH_SHORT).show();
                return;
            }
            final CheckBox checkBox = (CheckBox) view;
            // The checkbox state after the click decides whether the destination record is added
            // or removed.
            UtilFunctions.updateDestinationRecord(this, checkBox.isChecked(), destination);
            Toast.makeText(getActivity(), checkBox.isChecked() ?
                    getString(R.string.added_to_wishlist) : getString(R.string.removed_from_wishlist), Toast.LENGTH_SHORT).show();
            // Event properties start from the destination's trackable attributes, then add label,
            // category, origin and page name.
            Map<String, Object> props = destination.getTrackableAttributes();
            props.put("label", Autils.destinationNameLabel(destination.getName()));
            props.put("category", "WishlistType:Destination");
            props.put("event_origin_uri", Autils.buildEventOriginUri(getPageFullName(), "", Autils.formatCategoryValue("Destination", destination.id), ""));
            props.put("page_fullname", getPageFullName());
            // The event name follows the new checkbox state and is sent with Segment and CleverTap
            // enabled.
            MAnalytics.create().setSegment(true).setCleverTap(true).trackEvent(
                    checkBox.isChecked() ? "Wishlist Added" : "Wishlist Removed", props);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any id other than 0 gets a null loader.
        CursorLoader loader = null;
        switch (id) {
            case 0:
                // Only the id column is needed, to build the set of wishlisted destination ids.
                loader = new CursorLoader(this, TravellerContract.WishlistDestinationContract.CONTENT_URI
                        , new String[]{"id"}, null, null, null);
                break;
        }
        return loader;
    }

    public void onLoaderReset(Loader loader) {
    }

    // The set is cleared first so removed entries disappear; an empty cursor leaves it empty and
    // unchecks the box.
    public void onWishlistLoaded(Loader<Cursor> loader, Cursor data) {
        wishlistIds.clear();
        if (data.moveToFirst()) {
            do {
                // Column index of "id", looked up for each row; the value is read as an int.
                int colIndex = data.getColumnIndex("id");
                int id = data.getInt(colIndex);
                wishlistIds.add(id);
            } while (data.moveToNext());
        }
        updateWishlistState();
    }

    private void updateWishlistState() {
        // The box shows whether destinationId is in the wishlist set, so it is correct even before
        // the destination itself loads.
        wishlistCheckBox.setChecked(wishlistIds.contains(destinationId));
    }

    @Override
    protected String getFormUrl() {
        String url = super.getFormUrl();
        if (TextUtils.isEmpty(url)) {
            if (destinationId != 0 && destination != null) {
                url = "https://holidays.example/travel-to/{arg_dest_id_name}".replace("{arg_dest_id_name}", destinationId + "-" + destination.name);
            } else {
                url = null;
            }
        }
        return url;
    }

    private void setupPlanHolidays() {
        // The enquiry text and its divider are hidden, and the plan-holidays text is shown with
        // this activity handling its clicks in onClick.
        bottomText.setVisibility(View.GONE);
        findViewById(R.id.divider).setVisibility(View.GONE);
        planHolidaysText.setText(getString(R.string.plan_holiday));
        planHolidaysText.setOnClickListener(this);
    }
}
