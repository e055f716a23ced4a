/*
 * Shows a list of travel packages for one destination or for a deep link. It starts from a list
 * passed in the arguments and loads more pages over the network with RxJava. onCreate reads the
 * arguments into the title, destination, deep link and filters. onCreateView builds the views and
 * the adapter, and onStart makes the first request if more pages may exist. fetchPackages either
 * requests a catalog page with the current filters or first fetches the filter definitions through
 * loadPackages; both paths end in showPackages, which appends the page. The sort dialog and
 * FilterActivity lead to applyFilters, which resets paging and fetches again, and wishlist ids
 * from a CursorLoader mark wished packages.
 */
package com.dallezo.traveller.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.DestinationDetailActivity;
import com.dallezo.traveller.FilterActivity;
import com.dallezo.traveller.PackageListActivity;
import com.dallezo.traveller.PackageListReviewModelActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.WishlistActivity;
import com.dallezo.traveller.api.retrofit2.NetworkService;
import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.model.DestinationDetailResponse;
import com.dallezo.traveller.model.FiltersData;
import com.dallezo.traveller.model.RTripInputs;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.MAnalytics;
import com.dallezo.traveller.utils.NetworkUtils;
import com.dallezo.traveller.utils.QueryHashMap;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.DefaultResultView;
import com.dallezo.traveller.view.NotificationWidget;
import com.dallezo.traveller.view.TTButton;
import com.dallezo.traveller.view.TTTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.schedulers.Schedulers;

import rx.android.schedulers.AndroidSchedulers;
import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.CachedQuery;
import android.support.v4.content.CursorLoader;
import unnamed.EventAttribute;
import unnamed.EventAttributes;
import unnamed.EventObject;
import unnamed.EventParam;
import rx.functions.Func1;
import rx.functions.Func2;
import com.google.gson.Gson;
import unnamed.ItemSpacingDecoration;
import com.google.gson.JsonObject;
import android.support.v4.content.Loader;
import rx.Observable;
import unnamed.PackageListAdapter;
import android.support.v4.util.Pair;
import org.parceler.Parcels;
import it.sephiroth.android.library.tooltip.Tooltip;
import unnamed.EndlessScrollListener;
import unnamed.SortOptionsAdapter;
import rx.Subscription;
import unnamed.TrackEvent;
import unnamed.TravellerContract;

/**
 * Implements the loader callbacks for the wishlist cursor and the click handling for the sort and
 * filter buttons, which onCreateView registers with this fragment as their listener.
 */
public class PackageListReviewModelFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {


    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private TextView sortFilterText, selectedFiltersText;
    private String deepLinkTargetUrl;
    private PackageListAdapter adapter;
    /**
     * Page requested next by buildQueryParams; showPackages increments it after each non-empty
     * page and applyFilters resets it to 1.
     */
    private int pageNumber = 1;
    private Destination destination;
    private PackagesFragment.OnPackageSelectedListener packageSelectionListener;
    /**
     * The in-flight request. It stays non-null after completing and is cleared only in
     * onDestroyView, so onStart does not fetch again while the same view exists.
     */
    private Subscription subscription;
    /**
     * Gates the fetch in onStart; it is set false when the seeded list holds fewer than 8 items,
     * on each response and on each error, and applyFilters sets it back to true.
     */
    private boolean hasMore = true;
    private String title;
    /**
     * This same list object is given to the adapter in onCreateView, so the screen updates by
     * mutating it (addAll, clear) and then calling notifyDataSetChanged; assigning a new list
     * later would leave the adapter showing the old one.
     */
    private ArrayList<com.dallezo.traveller.model.Package> packages;
    private CardView cardView;
    private EndlessScrollListener scrollListener;
    /**
     * Stays null until it comes from the ARG_FILTER argument, from the filters response in
     * loadPackages, or from applyFilters; while it is null the sort and filter buttons do nothing
     * and fetchPackages takes the loadPackages path.
     */
    private FiltersData filtersData;
    private TTButton loadMoreButton;
    private TTTextView loadMoreText;
    private FrameLayout bottomContainer;
    private DefaultResultView resultView;
    /**
     * The footer view: resultView is laid out below it, and it is passed to showAnchor and
     * detachAnchor.
     */
    private View anchorView;

    /**
     * One callback object is reused for every filtered fetch; fetchPackages stores the isFirstPage
     * flag in its extra before subscribing so handleResponse can read it back.
     */
    private ApiCallback<DestinationDetailResponse> destinationDetailObserver = new ApiCallback<DestinationDetailResponse>() {
        @Override
        public void onSuccess(DestinationDetailResponse t) {
            handleResponse(t);
        }

        @Override
        public void onError(ApiError error) {
            // An error stops further paging and hides the loader row; handleApiError is only
            // called while the view exists, because it casts the current activity.
            hasMore = false;
            adapter.showLoader = false;
            adapter.notifyDataSetChanged();

            if (getView() != null) {
                ((BaseActivity) getActivity()).handleApiError(error);
            }
        }

        public void handleResponse(DestinationDetailResponse response) {

            // Skips all UI work once the view is gone.
            if (getView() != null) {
                // the extra holds whether the request was made for the first page
                showPackages(response, (Boolean) getExtra());
            }

        }
    };
    /**
     * The body is empty: the event name, ids and fixed attributes are declared in the annotations,
     * the destination and filters are marked as event objects, and the two strings are named event
     * parameters.
     */
    @TrackEvent(name = "Package List Viewed", ids = {100, 103})
    @EventAttributes(value = {@EventAttribute(name = "category", value = "Destination:"),
            @EventAttribute(name = "label", value = "Package Type:Tour")})
    private void sendViewedTrackEvent(@EventObject Destination destination, @EventObject FiltersData filtersData,
                                      @EventParam(value = "event_origin_uri")String lastPageOriginUri, @EventParam(value = "page_fullname")String screenName){}

    /**
     * Appends one page or handles an empty one. For example, 8 packages move pageNumber from 1 to
     * 2, grow the list by 8, set the subtitle from totalEntries and show the results panel. A null
     * or empty response shows a toast, and it swaps to the empty-state view only when nothing has
     * been loaded at all.
     */
    private void showPackages(DestinationDetailResponse response, boolean isFirstPage) {
        // This local copy may be replaced below by the first package's first destination; that
        // value is used only for the tracking event and the field is left unchanged.
        Destination destination = this.destination;
        if (response != null && response.packageList != null && response.packageList.size() > 0) {
            hasMore = false;
            pageNumber++;
            adapter.showLoader = false;
            recyclerView.setVisibility(View.VISIBLE);
            // The page size is 8 (see buildQueryParams), so a shorter page is the last one; for
            // example, 5 packages here means nothing is left to load.
            if(response.packageList.size()<8){
                hasMore = false;
                adapter.showLoader = false;
            }
            packages.addAll(response.packageList);
            adapter.notifyDataSetChanged();
            updateSubtitle(response.totalEntries);

            // Applies the current wishlist ids to the packages just added.
            markWishedPackages();
            destination = packages.size() > 0 && packages.get(0).destinations.size() > 0 ? packages.get(0).destinations.get(0) : destination;
            showResultsPanel();

        } else {
            hasMore = false;
            Toast.makeText(getActivity(), "No more Packages.", Toast.LENGTH_SHORT).show();
            adapter.showLoader = false;
            adapter.notifyDataSetChanged();
            // Earlier pages stay visible when a later page comes back empty; only an entirely
            // empty list switches to resultView, hides the panel and logs the no-results event.
            if (packages.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                resultView.setVisibility(View.VISIBLE);
                hideResultsPanel();
                updateSubtitle(0);


                errorEvent("No Results Found", Autils.buildEventOriginUri(getPageFullName(),
                        "Package List/Sort_filters", "", getString(R.string.package_list)),
                        getPageFullName(), getString(R.string.server_error_code), "Server Error");


            }
        }
        // For the first page the event origin is lastPageOriginUri; later pages, such as those
        // loaded after a sort or filter change, use an origin built for the sort/filter section.
        if (destination != null) {
            sendViewedTrackEvent(destination, filtersData, isFirstPage?lastPageOriginUri:
                            Autils.buildEventOriginUri(getPageFullName(), "Package List/Sort_filters",
                                    "", getString(R.string.package_list)),
                    getPageFullName());
        }

    }


    /**
     * The arguments are read in two places: is_deep_link_flag, deep_link_uri, the destination
     * extra and ARG_FILTER in onCreate, then PACKAGE_LIST and PACKAGE_COUNT in onCreateView.
     */
    public static PackageListReviewModelFragment newInstance(Bundle arguments) {
        PackageListReviewModelFragment fragment = new PackageListReviewModelFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is set only when the activity implements it; packageClickListener calls it
        // without a null check for compare and item taps.
        if (activity instanceof PackagesFragment.OnPackageSelectedListener) {
            packageSelectionListener = (PackagesFragment.OnPackageSelectedListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle extras = getArguments();
            // Deep-link path. The title comes from the last path segment with hyphens turned into
            // spaces, title-cased and then URL-decoded; if decoding fails the title is empty. The
            // page name is built from the raw segment.
            if (extras.containsKey("is_deep_link_flag")) {
                String deepLinkUri = extras.getString("deep_link_uri");
                Uri uri = Uri.parse(deepLinkUri);
                String lastSegmentTitle = uri.getLastPathSegment();
                if (!TextUtils.isEmpty(lastSegmentTitle)) {
                    try {
                        title = URLDecoder.decode(UtilFunctions.toTitleCase(lastSegmentTitle.replace("-", " ")), "UTF-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        e.printStackTrace();
                        title = "";
                    }

                    setPageName(Autils.buildPageFullName("Package List Page", lastSegmentTitle));
                }else{
                    setPageName(Autils.pageFullName("Package List Page"));
                }
                // A target_url query parameter takes priority over the whole deep link.
                deepLinkTargetUrl = normalizeDeepLink(deepLinkUri, uri.getQueryParameter("target_url"));
                LogUtils.debug("Deep link ######", "Deep link "+deepLinkTargetUrl);
            } else {
                // Without the deep-link flag, the destination parcel must be present, because its
                // name is read directly.
                Parcelable parcelableDestination = extras.getParcelable(DestinationDetailActivity.destinationExtraKey);
                destination = Parcels.unwrap(parcelableDestination);
                title = destination.name;
                setPageName(Autils.buildPageFullName("Package List Page", title));
            }
            // Filters passed in here make fetchPackages request the catalog directly rather than
            // fetching the filter definitions first.
            if (extras.containsKey("ARG_FILTER")) {
                Parcelable parcelFilter = extras.getParcelable("ARG_FILTER");
                filtersData = Parcels.unwrap(parcelFilter);
            }

        }


    }


    private String normalizeDeepLink(String link, String targetUrl){
        String normalizedLink = !TextUtils.isEmpty(targetUrl)?targetUrl:link;
        try {
            normalizedLink = URLDecoder.decode(normalizedLink,"UTF-8");
            normalizedLink = normalizedLink.replace("tt://","http://");
            normalizedLink = URLEncoder.encode(normalizedLink,"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return normalizedLink;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_package_list_revised, container, false);
        RelativeLayout mainLayout = (RelativeLayout) rootView.findViewById(R.id.main_layout);
        RelativeLayout.LayoutParams resultLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // The testimonials fragment is added into the card_view container only when a destination
        // is known, so deep links without one show no testimonials.
        if (destination != null) {
            getActivity().getSupportFragmentManager().beginTransaction().add(R.id.card_view,
                    TestimonialsFragment.newInstance(destination.id, false, getPageFullName()), "TestimonialsFragment").commit();
        }
        toolbar.setTitle(title);

        NotificationWidget notificationWidget = (NotificationWidget) rootView.findViewById(R.id.notification_widget);
        // The widget watches wishlist package rows that match is_unread=?.
        notificationWidget
                .setObservableData(NotificationWidget.ObservedUri.create(TravellerContract.WishlistPackageContract.CONTENT_URI)
                        .setKey("is_unread=?")
                        .setProjection(new String[]{"1"}));
        notificationWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WishlistActivity.class);
                intent.putExtra("arg_open_package", true);
                startTrackedActivity(intent,
                        Autils.buildEventOriginUri(getPageFullName(), "Global Menu", "", ""));

            }
        });

        anchorView = rootView.findViewById(R.id.footer);
        rootView.findViewById(R.id.sort_button).setOnClickListener(this);
        rootView.findViewById(R.id.filter_button).setOnClickListener(this);
        // The empty-state view is created in code and placed below the footer; showPackages makes
        // it visible only when no packages have been loaded.
        resultView = UtilFunctions.createDefaultResultView(BaseActivity.noResultCta, getContext(), getPageFullName(), "package", true);
        resultLayoutParams.addRule(RelativeLayout.BELOW, anchorView.getId());
        resultView.setLayoutParams(resultLayoutParams);

        mainLayout.addView(resultView);

        cardView = (CardView) rootView.findViewById(R.id.card_view);
        bottomContainer = (FrameLayout) rootView.findViewById(R.id.bottom_sheet);
        // The panel stays hidden until the scroll listener reaches the end of the list or a
        // non-empty page arrives.
        hideResultsPanel();


        loadMoreText = (TTTextView) rootView.findViewById(R.id.added_itinerary_title);
        loadMoreText.setText("Load More");
        loadMoreButton = (TTButton) rootView.findViewById(R.id.button_load_more);
        // Does nothing when there is no destination. Otherwise it logs the view-more event with a
        // count of 8 and opens PackageListActivity for that destination.
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (destination == null) {
                    return;
                }
                openPackageList(Autils.buildEventOriginUri(getPageFullName(), "Destination List/Main",
                        Autils.joinWithSlash("Destination", destination.id), loadMoreText.getText().toString()), 8);
                Intent intent = new Intent(getActivity(),PackageListActivity.class);
                intent.putExtra(DestinationDetailActivity.destinationExtraKey, Parcels.wrap(destination));
                startActivity(intent);
            }
        });
        sortFilterText = (TextView) rootView.findViewById(R.id.filter_options_text);
        selectedFiltersText = (TextView) rootView.findViewById(R.id.selected_filters_text);
        // Labels can be filled in now only if filters came in the arguments; otherwise
        // loadPackages fills them in later.
        if (filtersData != null) {
            updateFilterLabels(filtersData);
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.package_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        // The arguments are assumed to be non-null here.
        Bundle extras = getArguments();
        Parcelable parcelableExtra = extras.getParcelable("PACKAGE_LIST");
        packages = Parcels.unwrap(parcelableExtra);
        updateSubtitle(extras.getInt("PACKAGE_COUNT", 0));
        // Seeded lists shorter than a page turn off paging; for example, 5 seeded packages mean
        // onStart makes no request. A missing list becomes an empty one, so the adapter always
        // gets a list.
        if (packages != null){
            if(packages.size()<8){
                hasMore = false;
            }
        }else {
            packages = new ArrayList<>();
        }
        adapter = new PackageListAdapter(getActivity(), packages, packageClickListener, wishlistClickListener);
        // The loader row stays off until applyFilters starts a fresh fetch.
        adapter.showLoader = false;
        recyclerView.setAdapter(adapter);
        // Every item gets an 8dp bottom gap, which PackageSpacingDecoration removes for some
        // positions.
        recyclerView.addItemDecoration(new PackageSpacingDecoration(0, 0, 0, UtilFunctions.dpToPx(getContext(), 8.0F)));

        // scrolling to the end of the list reveals the load-more panel
        scrollListener = new EndlessScrollListener() {
            // This only reveals the results panel; it never requests a page.
            @Override
            public void onLoadMore(int page) {
                showResultsPanel();
            }

            @Override
            public int getVisibleThreshold() {
                return 2;
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        attachRecyclerView(recyclerView);

        return rootView;
    }

    /**
     * Cancels any previous request, then chooses a path. Without filters, loadPackages fetches the
     * filter definitions and then the first page. With filters, it requests a page cached for one
     * day. It returns the query used, or null on the loadPackages path.
     */
    private QueryHashMap<String, String> fetchPackages(boolean isFirstPage) {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        QueryHashMap<String, String> queryParams = null;
        if (filtersData == null) {
            loadPackages(isFirstPage);
        } else {

            queryParams = buildQueryParams(filtersData);
            if (subscription != null)
                subscription.unsubscribe();
            // This must be set before subscribing so the callback reads this request's flag.
            destinationDetailObserver.setExtra(isFirstPage);
            // The map runs on the io scheduler. Any result_type other than package_catalog gives a
            // null response, which showPackages treats as an empty page.
            subscription = NetworkService.getService().fetchCached(TimeUnit.DAYS.toSeconds(1), queryParams).map(new Func1<JsonObject, DestinationDetailResponse>() {
                        @Override
                        public DestinationDetailResponse call(JsonObject jsonObject) {
                            String resultType = jsonObject.get("result_type").getAsString();
                            DestinationDetailResponse response = null;
                            if ("package_catalog".equals(resultType)) {
                                Gson gson = new Gson();
                                response = gson.fromJson(jsonObject, DestinationDetailResponse.class);
                            }
                            LogUtils.debug("PackageListFragment", "call: " + Thread.currentThread());
                            return response;
                        }
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(destinationDetailObserver);
        }
        return queryParams;
    }

    /**
     * Adds the paging and destination keys to the filters' own query map. For example, pageNumber
     * 2 and destination id 42 add page_number=2, per_page=8 and destination=42.
     */
    private QueryHashMap<String, String> buildQueryParams(FiltersData filtersData) {
        QueryHashMap<String, String> queryParams = filtersData.getHttpQueryParamsMap();
        queryParams.put("page_number", String.valueOf(pageNumber));
        queryParams.put("per_page", String.valueOf(8));
        if (destination != null) {
            queryParams.put("destination", String.valueOf(destination.id));
        }
        return queryParams;
    }

    /**
     * For example, 1 gives "1 Package" and 0 gives "0 Packages".
     */
    private void updateSubtitle(int total) {
        toolbar.setSubtitle(String.format("%s %s", total, (total == 1) ? "Package" : "Packages"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (anchorView != null) {
            showAnchor(anchorView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns full adapter refreshes back on; while this flag is false, markWishedPackages
        // updates the isWished flags without notifying the adapter.
        shouldRefreshAdapter = true;
        try {
            // Failures in screen tracking are ignored so they never break resume.
            trackScreen("All_packages", new String[0],
                    "All_packages_" + title);
        } catch (Exception e) {

        }

    }


    @Override
    public void onStart() {
        super.onStart();
        // The first fetch happens only when no request exists for this view and more pages are
        // possible, so a seeded short list is never fetched again.
        if (subscription == null && hasMore) {
            fetchPackages(true);
        }

    }

    @Override
    public void onStop() {
        unregisterListeners();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (anchorView != null) {
            detachAnchor(anchorView);
        }
        // Cancels the request and clears the field so the next onStart after the view is recreated
        // can fetch again.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }


    /**
     * Sends the deep link as link, or filter_type=package_catalog when there is none, to get the
     * filter definitions. From those it builds a catalog query cached for seven days, then zips
     * the filters with the parsed response into a Pair so both reach the main thread together.
     */
    private void loadPackages(final boolean isFirstPage) {
        QueryHashMap<String, String> queryParams = new QueryHashMap<>();
        if (deepLinkTargetUrl != null)
            queryParams.put("link", deepLinkTargetUrl);
        else
            queryParams.put("filter_type", "package_catalog");

        subscription = NetworkService.getService().getFilters(queryParams)
                .flatMap(new Func1<FiltersData, Observable<Pair<FiltersData, DestinationDetailResponse>>>() {
            @Override
            public Observable<Pair<FiltersData, DestinationDetailResponse>> call(final FiltersData filtersData) {
                QueryHashMap<String, String> queryParams = buildQueryParams(filtersData);
                CachedQuery cachedQuery = new CachedQuery(queryParams, TimeUnit.DAYS.toSeconds(7));
                // The zip pairs the single filters item with the catalog result; a result_type
                // other than package_catalog gives a null second element.
                return Observable.zip(Observable.just(filtersData), cachedQuery.toObservable(), new Func2<FiltersData, JsonObject, Pair<FiltersData, DestinationDetailResponse>>() {
                    @Override
                    public Pair<FiltersData,DestinationDetailResponse> call(FiltersData filtersData, JsonObject jsonObject) {
                        String resultType = jsonObject.get("result_type").getAsString();
                        DestinationDetailResponse response = null;
                        if ("package_catalog".equals(resultType)) {
                            Gson gson = new Gson();
                            response = gson.fromJson(jsonObject, DestinationDetailResponse.class);

                        }
                        return new Pair<FiltersData,DestinationDetailResponse>(filtersData, response);
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiCallback<Pair<FiltersData, DestinationDetailResponse>>() {
            @Override
            protected void onSuccess(Pair<FiltersData, DestinationDetailResponse> response) {
                handleResponse(response);
            }

            // A 401 response triggers the login flow. The retry snackbar calls
            // fetchPackages(true); filtersData is still null at that point, so the retry goes
            // through loadPackages again.
            @Override
            protected void onError(ApiError error) {
                super.onError(error);
                hasMore = false;
                adapter.showLoader = false;
                adapter.notifyDataSetChanged();

                APIResponse response = NetworkUtils.buildErrorResponse(getContext(), error, false);
                if (response.httpCode == 401){
                    ((BaseActivity)getContext()).launchLoginOnSessionExpire();
                }
                final Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), response.error, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.retry_button, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                        fetchPackages(true);
                    }
                }).show();

                errorEvent("Package List Failed", Autils.buildEventOriginUri(getPageFullName(),
                        "Package List/Sort_filters", "", getString(R.string.package_list)),
                        getPageFullName(), String.valueOf(response.httpCode), response.error, "Server Error");



            }

            // Stores the fetched filters in the field before showing packages, which enables the
            // sort and filter buttons, and always treats the result as the first page.
            protected void handleResponse(Pair<FiltersData, DestinationDetailResponse> response) {
                super.onSuccess(response);
                PackageListReviewModelFragment.this.filtersData = response.first;
                updateFilterLabels(filtersData);
                showPackages(response.second, true);


            }
        });
    }


    /**
     * The body is empty; the annotations describe the event and its two parameters.
     */
    @TrackEvent(name = "view_more_packages_clicked")
    public void openPackageList(@EventParam(value = "event_origin_uri")String eventOriginUri,
                                @EventParam(value = "Package_count")int packageCount){
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Builds a one-element destination list, or an empty one without a destination, and
            // logs the lead funnel with a count of 1 or 0. It casts the host to
            // PackageListReviewModelActivity to get the page URL.
            case R.id.rfq_button:
                List<Destination> newList = new ArrayList<>(1);
                if (destination != null) {
                    newList.add(destination);
                }
                String eventOrigin = Autils.buildEventOriginUri(getPageFullName(), "Package List/Main",
                        null, getString(R.string.rfq_button_label));

                Map<String, Object> segmentProp = Autils.logLeadFunnel(Autils.firstDestinationLabel(newList), getPageFullName(), eventOrigin,
                        destination!=null?destination.getName():"", destination!=null?1:0);
                Intent intent = UtilFunctions.getRequestCreationIntent(getContext());
                intent.putExtra("arg_destination", Parcels.wrap(newList));
                intent.putExtra("arg_form_filledon_url", ((PackageListReviewModelActivity)getActivity()).getPageUrl());
                intent.putExtra("ARG_SEGMENT_PROP", Parcels.wrap(segmentProp));
                intent.putExtra("is_creating_new", true);
                startTrackedActivity(intent, eventOrigin);
                break;
            case R.id.filter_button:
                if (filtersData != null) {
                    try {
                        Intent filterIntent = new Intent(getContext(), FilterActivity.class);
                        // FilterActivity receives a clone, so the current filters are replaced
                        // only when it returns RESULT_OK; request code 100 is matched in
                        // onActivityResult.
                        filterIntent.putExtra("filter_data", Parcels.wrap(filtersData.clone()));
                        startActivityForResult(filterIntent, 100);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.sort_button:
                if (filtersData != null) {
                    showSortDialog();
                }
                break;

        }
    }

    /**
     * The builder gets a null listener, so item taps are handled by the listener set on the shown
     * dialog's list view. A tap dismisses the dialog, marks the tapped option selected on the
     * current filters and reloads through applyFilters.
     */
    private void showSortDialog() {
        final SortOptionsAdapter adapter = new SortOptionsAdapter(getActivity(), filtersData.getSortFilter());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setAdapter(adapter, null);
        final AlertDialog dialog = builder.show();
        ListView listView = dialog.getListView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                FiltersData.Option option = (FiltersData.Option) adapter.getItem(position);
                PackageListReviewModelFragment.this.filtersData.getSortFilter().setOptionSelected(option, true);
                applyFilters(PackageListReviewModelFragment.this.filtersData, true);
            }
        });
    }

    /**
     * Removes the bottom spacing for the first item and for adapter position 9; all other items
     * keep the spacing passed to the constructor.
     */
    public static class PackageSpacingDecoration extends ItemSpacingDecoration {

        public PackageSpacingDecoration(int left, int top, int right, int bottom) {
            super(left, top, right, bottom);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                      RecyclerView parent, RecyclerView.State
                              state) {
            super.getItemOffsets(outRect, view, parent, state);
            int itemPosition = parent.getChildAdapterPosition(view);
            int count = parent.getChildCount();

            if (itemPosition == 0) {
                outRect.bottom = 0;
            }
            if (itemPosition == 9){
                outRect.bottom = 0;
            }
        }
    }

    /**
     * Resets to a fresh first page: it empties the shared list, resets the scroll listener, sets
     * pageNumber to 1, shows the loader and hides the empty state. It then fetches with
     * isFirstPage false, so tracking uses the sort/filter origin.
     */
    public void applyFilters(FiltersData filtersData, boolean shouldRefresh) {
        this.filtersData = filtersData;
        hideResultsPanel();
        updateFilterLabels(this.filtersData);
        packages.clear();
        adapter.notifyDataSetChanged();
        if (scrollListener != null)
            scrollListener.reset();
        hasMore = true;
        adapter.showLoader = true;
        resultView.setVisibility(View.GONE);
        pageNumber = 1;
        fetchPackages(false);
    }

    /**
     * Shows the selected sort titles and the number of selected filters; for example, 3 gives "3
     * Selected".
     */
    private void updateFilterLabels(FiltersData filtersData) {
        FiltersData.Filter sortFilter = filtersData.getSortFilter();
        if (sortFilter != null) {
            sortFilterText.setText(sortFilter.getSelectedTitles());
        }
        selectedFiltersText.setText(filtersData.getSelectedFiltersCount() + " Selected");
    }

    /**
     * Each case reads the Package from the tapped view's tag.
     */
    private View.OnClickListener packageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tooltip_button:
                    String message = (String) view.getTag(R.id.message);
                    Tooltip.TooltipView oldPopup = (Tooltip.TooltipView) view.getTag(R.id.popup);
                    Tooltip.TooltipView popup = null;
                    // A tap on a showing tooltip hides it and stores null in the tag, so the next
                    // tap shows a new one.
                    if (oldPopup != null && oldPopup.isShown()) {
                        oldPopup.hide();
                    } else {
                        popup = UtilFunctions.showTooltip(getContext(),view, message);
                    }
                    view.setTag(R.id.popup, popup);
                    break;
                case R.id.compare_button:
                    com.dallezo.traveller.model.Package pack = (com.dallezo.traveller.model.Package) view.getTag();
                    packageSelectionListener.onPackageSelected(pack,
                            Autils.buildEventOriginUri(getPageFullName(), "Package List/Main",
                                    Autils.joinWithSlash("Package", pack.id), ""), getPageFullName());
                    break;
                case R.id.request_quote:
                    pack = (com.dallezo.traveller.model.Package) view.getTag();
                    // The quote request carries the package's destinations, the package as trip
                    // inputs, and lead-funnel properties that include the package id.
                    String eventOriginUri = Autils.buildEventOriginUri(getPageFullName(), "", Autils.joinWithSlash("Package", String.valueOf(pack.id)),
                            getString(R.string.request_quote));
                    Map<String, Object> segmentProp = Autils.logLeadFunnel(Autils.firstDestinationLabel(pack.destinations), getPageFullName(),
                            eventOriginUri, "", 0);
                    segmentProp.put("package_id", pack.id);

                    Intent intent = UtilFunctions.getRequestCreationIntent(getContext());
                    intent.putExtra("arg_destination", Parcels.wrap(pack.destinations));
                    intent.putExtra("arg_package", Parcels.wrap(new RTripInputs(pack)));
                    intent.putExtra("is_creating_new", true);
                    intent.putExtra("ARG_SEGMENT_PROP", Parcels.wrap(segmentProp));
                    intent.putExtra("arg_form_filledon_url", ((PackageListReviewModelActivity)getActivity()).getPageUrl());

                    startTrackedActivity(intent, eventOriginUri);
                    break;
                case R.id.package_item:
                    pack = (com.dallezo.traveller.model.Package) view.getTag();
                    packageSelectionListener.onPackageSelected(pack, Autils.buildEventOriginUri(getPageFullName(), "Package List/Main",
                            Autils.joinWithSlash("Package", pack.id), ""), getPageFullName());
                    break;

            }
        }
    };

    /**
     * Only loader id 0 is handled: it reads the id column of wishlist packages. Any other id
     * returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 0:
                return new CursorLoader(getContext(), TravellerContract.WishlistPackageContract.CONTENT_URI, new String[]{"id"}, null, null, null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        loadWishedIds(loader, data);
    }

    /**
     * Replaces the wished id set with every id in the cursor; an empty cursor clears the set, so
     * every package becomes un-wished.
     */
    public void loadWishedIds(Loader<Cursor> loader, Cursor data) {
        wishedPackageIds.clear();
        if (data.moveToFirst()) {
            do {
                int idIndex = data.getColumnIndex("id");
                String id = data.getString(idIndex);
                wishedPackageIds.add(id);
            } while (data.moveToNext());
        }
        markWishedPackages();
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Sets each package's isWished from the id set. The adapter is refreshed only when
     * shouldRefreshAdapter is true and the adapter is attached.
     */
    private void markWishedPackages() {
        if (packages.size() > 0) {
            for (com.dallezo.traveller.model.Package pack : packages) {
                pack.isWished = wishedPackageIds.contains(pack.id);
            }
        }
        if (shouldRefreshAdapter && recyclerView != null && recyclerView.getAdapter() != null)
            recyclerView.getAdapter().notifyDataSetChanged();
    }

    private boolean shouldRefreshAdapter;
    /**
     * The view is the tapped CheckBox, and its checked state after the tap decides add or remove
     * for the toast, the stored record and the tracked event name. It also turns off full adapter
     * refreshes until the next onResume.
     */
    private View.OnClickListener wishlistClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            shouldRefreshAdapter = false;
            com.dallezo.traveller.model.Package pack = (com.dallezo.traveller.model.Package) view.getTag();
            CheckBox checkBox = (CheckBox) view;
            String message = checkBox.isChecked() ? getString(R.string.wishlist_added_message) : getString(R.string.wishlist_remove_message);
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            String nameList = UtilFunctions.joinDestinationNamesComma(pack.destinations);
            UtilFunctions.updatePackageRecord(getContext(), checkBox.isChecked(), pack, nameList);
            Map<String, Object> attributes = pack.getTrackableAttributes();
            attributes.put("label", Autils.packageLabel(pack.name));
            attributes.put("category", "WishlistType:Package");
            attributes.put("event_origin_uri", Autils.buildEventOriginUri(getPageFullName(),
                    "Package List/Main",
                    Autils.joinWithSlash("Package", pack.id), ""));
            attributes.put("page_fullname", getPageFullName());
            MAnalytics.create()
                    .setSegment(true).setCleverTap(true)
                    .trackEvent(checkBox.isChecked() ? "Wishlist Added" : "Wishlist Removed", attributes);

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 100 with RESULT_OK applies the returned filters; any other result goes to
        // the superclass.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            Parcelable filterParcelable = data.getParcelableExtra("filter_data");
            FiltersData filtersData = Parcels.unwrap(filterParcelable);
            applyFilters(filtersData, false);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Ids of wishlisted packages, filled by loadWishedIds and read by markWishedPackages.
     */
    private Set<String> wishedPackageIds = new HashSet<>();

    /**
     * Hides the bottom sheet and the testimonials card together.
     */
    public void hideResultsPanel() {
        bottomContainer.setVisibility(View.GONE);
        cardView.setVisibility(View.GONE);
    }

    public void showResultsPanel() {
        bottomContainer.setVisibility(View.VISIBLE);
        cardView.setVisibility(View.VISIBLE);
    }
}
