/*
 * Shows either a two-column grid of travel categories or a paged list of destinations, depending
 * on the position_tag argument read in onCreate. Destination pages go through the request manager.
 * While no filter definitions are known, requestDestinations loads them and chains the first page
 * query onto them; after that, fetchDestinations queries directly with the current filters.
 * pageNumber, hasMorePages and subscription are shared by the scroll listener, the API callbacks
 * and the lifecycle methods, and onDestroyView resets them. A cursor loader over the wishlist
 * table keeps each destination's isWished flag in step, and the sort and filter controls rebuild
 * the list from page one through applyFilters.
 */
package com.dallezo.traveller.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.DestinationCatalogActivity;
import com.dallezo.traveller.FilterActivity;
import com.dallezo.traveller.InAppBrowserActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.api.retrofit2.NetworkService;
import com.dallezo.traveller.model.Category;
import com.dallezo.traveller.model.CloudImage;
import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.model.FiltersData;
import com.dallezo.traveller.model.Searchable;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.MAnalytics;
import com.dallezo.traveller.utils.NetworkUtils;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.utils.QueryHashMap;
import com.dallezo.traveller.utils.TrackableHashMap;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.DefaultResultView;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.schedulers.Schedulers;

import unnamed.RemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import unnamed.EventParam;
import unnamed.TrackEvent;
import unnamed.EventObject;
import unnamed.CategoryAdapter;
import unnamed.SortOptionsAdapter;
import unnamed.GridSpacingDecoration;
import unnamed.ItemSpacingDecoration;
import unnamed.CategoryRequest;
import unnamed.CachedQuery;
import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.EndlessScrollListener;
import unnamed.DestinationAdapter;
import unnamed.TravellerContract;
import org.parceler.Parcels;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.util.Pair;

/**
 * Acts as the loader callback for the wishlist cursor and as the click listener for the sort and
 * filter buttons in the header.
 */
public class DestinationFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Converts raw JsonObject responses into Destination.Destinations in both the chained first
     * request and filteredCallback.
     */
    private final Gson gson = new Gson();

    private RecyclerView recyclerView;

    private RecyclerView.LayoutManager layoutManager;

    private ProgressBar progressBar;

    /**
     * Shared with destinationAdapter by reference, so a page becomes visible by adding to this
     * list and notifying the adapter. For position 5 it is replaced by the list unwrapped from the
     * arguments.
     */
    private List<Destination> destinations;
    private List<Category> categories;

    private DestinationAdapter destinationAdapter;
    private CategoryAdapter categoryAdapter;

    private DestinationsBrowseFragment.DestinationClickListener destinationClickListener;
    private DestinationsBrowseFragment.PackageListRedirectListener packageListRedirectListener;


    // view and query controls
    private FiltersData filtersData;
    private TextView sortTextView;
    private TextView filterCountTextView;
    private DefaultResultView resultView;

    private EndlessScrollListener scrollListener;

    private View headerView;
    private View retryView;

    /**
     * Stays -1 when no arguments are given. 0 selects the category grid, 3 and 4 add trip_type or
     * theme query parameters, 5 uses destinations passed in the arguments, and any other value is
     * the plain destination list that can follow a deep link.
     */
    private int positionTag = -1;
    private String trackingName;

    /**
     * Set only in the default branch of onCreate. When non-null, requestDestinations asks for
     * filters by this link instead of by the catalog filter type.
     */
    private String deepLinkUrl;
    /**
     * The value "grid" gives a two-column grid with span lookup; any other value gives a linear
     * list.
     */
    private String layoutExperiment;

    /**
     * Non-null only while the category load is still to be made. makeApiRequest checks it, and
     * both category callbacks clear it.
     */
    private CategoryRequest categoryRequest;
    /**
     * Holds the query in flight; every callback sets it back to null when a response or error
     * arrives.
     */
    private CachedQuery cacheRequest = null;

    /**
     * Set when a request is subscribed and cleared only by cancelRequest. makeApiRequest treats a
     * non-null value as a load already started for this view.
     */
    private Subscription subscription;

    /**
     * Cleared when a page returns fewer than perPage items, when a response is empty, or on error;
     * the scroll listener checks it before loading more.
     */
    private boolean hasMorePages = true;
    /**
     * One-based page sent as page_number. It is incremented after each non-empty page and reset to
     * 1 by applyFilters and onDestroyView.
     */
    private int pageNumber = 1;
    /**
     * Sent as per_page and also used as the threshold for a short last page; position 5 may
     * override it with PER_PAGE_TAG.
     */
    private int perPage = 50;

    /**
     * Fixed query parameters from the arguments, merged into every destination query by
     * buildQueryParams.
     */
    private HashMap<String, String> extraParams = new HashMap<>();

    /**
     * Set on every resume, so the next refreshWishedState also notifies the adapter once; a
     * wishlist checkbox click clears it.
     */
    private boolean needsWishRefresh;

    /**
     * Builds a fragment whose only argument is position_tag, which onCreate uses to pick the mode.
     */
    public static DestinationFragment newInstanceWithPosition(int position) {
        DestinationFragment fragment = new DestinationFragment();
        Bundle args = new Bundle();
        args.putInt("position_tag", position);
        fragment.setArguments(args);
        return fragment;
    }

    public static DestinationFragment newInstanceWithArguments(Bundle args) {
        DestinationFragment fragment = new DestinationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The heading comes from the host activity's intent, not from the fragment arguments, and
        // becomes part of the page full name.
        String headingView = getActivity().getIntent().getStringExtra("heading_view");
        Bundle args = getArguments();
        if(args != null) {
            positionTag = args.getInt("position_tag", -1);

            updateTitle(headingView);

            // Position 3 tracks as Adventure-Places and filters by trip type, using the integer
            // id_tag stored as a string.
            if (positionTag == 3) {
                trackingName = "Adventure-Places";
                extraParams.put("trip_type", String.valueOf(args.getInt("id_tag")));
            } else if (positionTag == 4) {
                extraParams.put("theme", String.valueOf(args.getInt("id_tag")));
            } else if (positionTag == 5) {
                if (args.containsKey("CATEGORY_TAG")) {
                    extraParams.put("trip_type", args.getString("CATEGORY_TAG"));
                }

                // Only position 5 can change the page size, which also changes when
                // showDestinations decides the last page has been reached.
                if (args.containsKey("PER_PAGE_TAG")) {
                    perPage = args.getInt("PER_PAGE_TAG");
                }
            } else {
                // Deep links are handled only for positions other than 0, 3, 4 and 5. When the
                // link carries a target_url query parameter, that value is preferred over the
                // whole link.
                if(args.containsKey("is_deep_link_flag")) {
                    String deepLinkUriActual = args.getString("deep_link_uri");
                    Uri deepLinkUri = Uri.parse(deepLinkUriActual);
                    String targetUrlActual = deepLinkUri.getQueryParameter("target_url");

                    this.deepLinkUrl = normalizeDeepLink(deepLinkUriActual, targetUrlActual);
                }
            }

            // Filters passed by the caller let the first fetch skip the filter-definition request
            // in fetchDestinations.
            if (args.containsKey("ARG_FILTER")) {
                filtersData = (FiltersData) Parcels.unwrap(args.getParcelable("ARG_FILTER"));
            }
        }
    }

    /**
     * Empty body: the annotations name the event and mark the filters as the event object and the
     * other two arguments as event parameters.
     */
    @TrackEvent(name = "Destination List Viewed", features = {100, 103})
    private void onDestinationListOpened(@EventObject FiltersData filters, @EventParam(name = "event_origin_uri") String eventOriginUri, @EventParam(name = "page_fullname") String pageName){}

    private String normalizeDeepLink(String baseTTUri, String urlTarget) {
        String uri = TextUtils.isEmpty(urlTarget) ? baseTTUri : urlTarget;

        try {
            uri = URLDecoder.decode(uri, "UTF-8");
            uri = uri.replace("tt://", "http://");
            uri = URLEncoder.encode(uri, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uri;
    }

    /**
     * Inflates the layout, chooses the layout manager, and then either builds the header, the
     * empty-result view, paging and the wishlist loader (all positions except 0) or only the
     * category adapter (position 0).
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_destination, container, false);
        RelativeLayout respView = (RelativeLayout) view.findViewById(R.id.response_view_layout);

        // initialize the recycler view element
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // Read before setupLayoutManager and setupAdapter, because both compare it with "grid".
        layoutExperiment = RemoteConfig.getInstance().getString("destination_list_exp");

        // Width matches the parent and height wraps; below, the empty-result view is placed under
        // the filter header.
        RelativeLayout.LayoutParams respViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // assign the recycler view layout
        setupLayoutManager();

        // either filter list or query controllers
        if (positionTag != 0) {
            headerView = view.findViewById(R.id.layout_filters);
            headerView.setVisibility(View.VISIBLE);
            // This fragment handles both header clicks in onClick, switching on the view id.
            view.findViewById(R.id.ui_sort).setOnClickListener(this);
            view.findViewById(R.id.ui_filter).setOnClickListener(this);
            sortTextView = (TextView) view.findViewById(R.id.ui_sort_by);
            filterCountTextView = (TextView) view.findViewById(R.id.ui_filter_count);

            if (filtersData != null) {
                updateFilterLabels(filtersData);
            }

            resultView = UtilFunctions.createDefaultResultView(BaseActivity.noResultCta, getContext(), getPageFullName(), "destination", true);
            respViewParam.addRule(RelativeLayout.BELOW, headerView.getId());
            resultView.setLayoutParams(respViewParam);
            respView.addView(resultView);

            // Asks for the next page when the list nears its end (the threshold of 2 is passed to
            // the listener). It does nothing once hasMorePages is false, so a short or empty page
            // stops paging.
            scrollListener = new EndlessScrollListener() {
                @Override
                public void onLoadMore(int dy) {
                    if(hasMorePages) {
                        fetchDestinations(false);
                    }
                }

                @Override
                public int getVisibleThreshold() {
                    return 2;
                }
            };

            recyclerView.addOnScrollListener(scrollListener);

            setScrollingView(recyclerView);
            // Loader id 0 is the only id onCreateLoader builds a loader for: the wishlist cursor
            // that fills wishedIds.
            getLoaderManager().initLoader(0, null, this);
        }

        // assign the adapter to the recycler view
        setupAdapter(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.needsWishRefresh = true;
    }

    @TrackEvent(name = "Destination List Clicked")
    public void openDestinationsList(int position, @EventObject Searchable searchable, @EventParam(name = "event_origin_uri") String eventOriginUri, @EventParam(name = "page_fullname") String pageName) {
        Intent intent = new Intent(getActivity(), DestinationCatalogActivity.class);
        intent.putExtra("position_tag", position);
        intent.putExtra("heading_view", searchable.getName());
        intent.putExtra("id_tag", searchable.getId());
        startActivityWithOrigin(intent, eventOriginUri);
    }

    /**
     * Assigns the layout manager and spacing from layoutExperiment: a two-column GridLayoutManager
     * with grid spacing, or a LinearLayoutManager with a one-dp gap.
     */
    private void setupLayoutManager() {
        // grid decoration
        if(layoutExperiment.equals( "grid")) {
            layoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new GridSpacingDecoration(getContext()));
        } else {
            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new ItemSpacingDecoration(0, 0, 0, UtilFunctions.dpToPx(getActivity(), 1.0f)));
        }
    }

    /**
     * Only affects a GridLayoutManager; with a linear layout nothing is attached. In a two-column
     * grid, single-span items sit side by side and full-width items take the whole row.
     */
    private void attachSpanSizeLookup(RecyclerView.LayoutManager m, final DestinationAdapter adapter) {

        if(m instanceof GridLayoutManager) {

            GridLayoutManager manager = ((GridLayoutManager)m);

            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {

                    int spanSize = -1;

                    // 10: single-span item type, 11 and 12: full-width item types
                    switch(adapter.getItemViewType(position)) {

                        case 10:
                            spanSize = 1;
                            break;

                        case 11:
                        case 12:
                            spanSize = 2;
                    }

                    return spanSize;

                }
            });
        }
    }

    /**
     * Creates the adapter for the current position, guarded by a null-adapter check, and records
     * the screen view. Positions 3, 4, 5 and the default share DestinationAdapter with
     * wishlistClickListener, and differ only in where the list comes from and what is tracked.
     */
    private void setupAdapter(View view) {
        Bundle args = getArguments();

        final boolean gridLayout = layoutExperiment.equals("grid");

        switch (positionTag) {
            case 0:
                // The category grid replaces whatever setupLayoutManager chose, so position 0 is
                // always two columns regardless of the experiment value.
                GridLayoutManager lm =  new GridLayoutManager(getActivity(), 2);
                recyclerView.setLayoutManager(lm);
                recyclerView.addItemDecoration(new GridSpacingDecoration(getContext()));

                if (recyclerView.getAdapter() == null) {
                    categories = new ArrayList<>();
                    categoryAdapter = new CategoryAdapter(getActivity(), categories, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The adapter position of the clicked child indexes straight into
                            // categories, which matches the adapter order because the adapter was
                            // built on this same list.
                            int position = recyclerView.getChildAdapterPosition(v);
                            Category category = categories.get(position);

                            if (!category.isWeekendGetaway) {
                                // Regular categories open a catalog at position 3 with the
                                // category's name and id; the injected weekend tile opens a web
                                // page instead.
                                openDestinationsList(3, category, Autils.buildEventOriginUri(getPageFullName(), "Category List/Main", Autils.joinWithSlash("Category", category.id), ""), getPageFullName());
                            } else {
                                openWeekendGetaways(Autils.buildEventOriginUri(getPageFullName(), "Category List/Main", Autils.destinationListTypeLabel("Weekend Getaways"), ""), getPageFullName());
                            }
                        }
                    });
                    recyclerView.setAdapter(categoryAdapter);
                }

                // A fresh request object marks the category load as pending. makeApiRequest sends
                // it when the fragment becomes visible.
                categoryRequest = new CategoryRequest();
                trackScreen("H_Categories", new String[0], "Adventure-Places");

                break;

            case 3:
                if (recyclerView.getAdapter() == null) {
                    destinations = new ArrayList<>();
                    destinationAdapter = new DestinationAdapter(getActivity(), this,  destinations, gridLayout, wishlistClickListener);
                    recyclerView.setAdapter(destinationAdapter);
                    attachSpanSizeLookup(layoutManager, destinationAdapter);

                    if (args != null) {
                        String heading = args.getString("heading_view");
                        trackScreen(heading + "_categ", new String[0], heading + "_categ");
                    }
                }
                break;
            case 4:
                if (recyclerView.getAdapter() == null) {
                    destinations = new ArrayList<>();
                    destinationAdapter = new DestinationAdapter(getActivity(), this, destinations, gridLayout, wishlistClickListener);
                    recyclerView.setAdapter(destinationAdapter);
                    attachSpanSizeLookup(layoutManager, destinationAdapter);

                }
                break;

            case 5:
                if (recyclerView.getAdapter() == null) {

                    // Position 5 shows destinations already fetched by the caller, so no request
                    // is made for the first page.
                    Parcelable dest = args.getParcelable("DESTINATIONS");

                    destinations = ((Destination.Destinations) Parcels.unwrap(dest)).destinations;

                    // Page 1 already came from the arguments, so the next scroll load asks for
                    // page 2; the spinner is hidden straight away.
                    pageNumber++;
                    setLoading(false);

                    destinationAdapter = new DestinationAdapter(getActivity(), this, destinations, gridLayout, wishlistClickListener);
                    recyclerView.setAdapter(destinationAdapter);
                    attachSpanSizeLookup(layoutManager, destinationAdapter);

                    trackScreenName("FilteredDestinations");
                }
                break;
            default:
                if (recyclerView.getAdapter() == null) {
                    destinations = new ArrayList<>();
                    destinationAdapter = new DestinationAdapter(getActivity(), this, destinations, gridLayout, wishlistClickListener);
                    recyclerView.setAdapter(destinationAdapter);
                    attachSpanSizeLookup(layoutManager, destinationAdapter);

                }

                // The tooltip is offered only when the preference call returns true. On each
                // layout pass the listener waits until the item at adapter position 1 is laid out
                // and has a wishlist view, shows the tooltip on it, and then removes itself so it
                // shows only once.
                if (PrefUtils.consumeDestWishlistTooltip(getContext())) {
                    recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            RecyclerView.LayoutManager m = recyclerView.getLayoutManager();

                            if (m != null && m.findViewByPosition(1) != null) {
                                View v = m.findViewByPosition(1).findViewById(R.id.destination_wishlist);

                                if (v != null) {

                                    UtilFunctions.showTooltip(getContext(), v, getString(R.string.destination_tooltip));
                                    removeLayoutListener(recyclerView, this);

                                }
                            }

                        }
                    });
                }

                trackScreen("H_Destinations", new String[0], "All-Places");
                break;
        }
    }

    /**
     * Removes a global layout listener with whichever method the running API level offers; the
     * older name is used below Jelly Bean.
     */
    @TargetApi(16)
    public static void removeLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * Data loading is tied to visibility rather than creation, so the request starts when the
     * fragment is shown.
     */
    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        makeApiRequest();
    }

    /**
     * Empty body: the annotation names the event, and the map argument is the event object.
     */
    @TrackEvent(name = "Experiment Viewed", features = 100)
    public void expViewed(@EventObject TrackableHashMap eventProps) throws Throwable {}

    /**
     * Opens the in-app browser on a fixed weekend getaways page with its own heading; the event
     * arguments are read only through the annotations.
     */
    @TrackEvent(name = "Weekend List Clicked")
    public void openWeekendGetaways(@EventParam(name = "event_origin_uri") String eventOriginUri, @EventParam(name = "page_fullname") String pageName) {
        Intent intent = new Intent(getActivity(), InAppBrowserActivity.class);
        intent.putExtra("heading_view", "Weekend Getaways");
        intent.putExtra("tag_webview_url", "https://travel-portal.example/mktc/weekend-getaway-packages/");
        startActivity(intent);
    }

    /**
     * Builds the page full name used by tracking and origin URIs. It maps position 0 to the
     * category list, 3 to the category page, and everything else to the destination list,
     * appending the heading when one is given.
     */
    private void updateTitle(String title) {

        String fullName = null;

        switch(positionTag) {

            case 0: // category list page
                fullName = "Category List Page";
                break;

            case 3:
                fullName = "Category Page";
                break;

            case 5:
                fullName = "Destination List Page";
                break;

            default:
                fullName = "Destination List Page";
        }

        if(!TextUtils.isEmpty(title))
            fullName = Autils.buildPageFullName(fullName, title);
        else
            fullName = Autils.pageFullName(fullName);

        super.setPageFullName(fullName);
    }

    /**
     * Position 0 resends the category request only while one is pending. Position 5 loads nothing
     * because its page came in the arguments. Other positions fetch only when no subscription is
     * held, so showing the fragment again does not restart loading for the same view.
     */
    protected void makeApiRequest() {
        LogUtils.debug("DestinationFragment", "Make Api Request");
        switch (positionTag) {
            case 0:
                if (categoryRequest != null) {
                    // Drops any earlier subscription before replacing the field, so only the
                    // latest category load delivers to categoryCallback.
                    cancelRequest();
                    subscription = getRequestManager().subscribe(categoryRequest, categoryCallback);
                }

                break;
            case 5:
                break;
            default:
                    if (subscription == null) {
                        fetchDestinations(false);
                    }
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (headerView != null) {
            addQuickReturnView(headerView);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopTracking();
    }

    @Override
    public void onDestroyView() {
        if (headerView != null) {
            removeQuickReturnView(headerView);
        }
        // Unsubscribes so no callback touches views that are about to be destroyed.
        cancelRequest();
        // The next view starts with an empty list, so paging starts over from page 1.
        pageNumber = 1;
        hasMorePages = true;
        // A new view has a fresh ViewStub, so the retry view must be inflated again.
        retryView = null;
        super.onDestroyView();
    }

    /**
     * Besides stopping delivery, nulling the field lets makeApiRequest start a new load for the
     * next view.
     */
    private void cancelRequest() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    /**
     * The host activity must implement both listener interfaces; if either cast fails, a
     * ClassCastException with a clearer message is thrown during attach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            destinationClickListener = (DestinationsBrowseFragment.DestinationClickListener) activity;
            packageListRedirectListener = (DestinationsBrowseFragment.PackageListRedirectListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnDestinationClickListener");
        }
    }

    /**
     * Drops the activity references so the detached fragment does not keep the activity alive.
     */
    @Override public void onDetach() {
        super.onDetach();
        destinationClickListener = null;
        packageListRedirectListener = null;
    }

    /**
     * Appends a page, or ends paging on an empty or missing response. With perPage 50, a page of
     * 50 keeps hasMorePages true and the footer visible, while a page of 30 turns both off. An
     * empty response on an empty list shows the no-results view and reports an error event.
     */
    private void showDestinations(Destination.Destinations destinationResponse, String eventOriginUri) {
        if (destinationResponse != null && destinationResponse.destinations != null && destinationResponse.destinations.size() > 0) {
            // Advances only when items arrived, so a failed or empty page is not skipped past.
            pageNumber++;
            hasMorePages = true;
            destinationAdapter.showLoadingFooter = true;

            if(destinationResponse.destinations.size() < perPage) {
                hasMorePages = false;
                destinationAdapter.showLoadingFooter = false;
            }

            destinations.addAll(destinationResponse.destinations);
            destinationAdapter.notifyDataSetChanged();

        } else {
            hasMorePages = false;

            Toast.makeText(getActivity(), "No more Destinations.", Toast.LENGTH_SHORT).show();
            destinationAdapter.showLoadingFooter = false;
            destinationAdapter.notifyDataSetChanged();

            if(destinations.size() == 0) {
                resultView.setVisibility(View.VISIBLE);
                errorEvent("No Results Found", eventOriginUri, getPageFullName(), getString(R.string.url_zero_state_destination_null_error), "Server Error");
            }
        }

        // New destinations get their isWished flags from the current wishedIds set before they are
        // shown.
        refreshWishedState();

        // The list-viewed event is fired for every destination page, paging included, but never
        // for the category grid.
        if(positionTag != 0)
            onDestinationListOpened(filtersData, eventOriginUri, getPageFullName());

    }

    /**
     * Cross-fades the list and the spinner over the platform's short animation time. Visibility is
     * set both before the fade and again at its end, so the final state holds even if another
     * animation ran in between.
     */
    public void setLoading(final boolean loading) {
        int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        recyclerView.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        recyclerView.animate().setDuration(duration).alpha(loading ? 0f : 1f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        recyclerView.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
                    }
                });

        progressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        progressBar.animate().setDuration(duration).alpha(loading ? 1f : 0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
                    }
                });
    }

    /**
     * A ViewStub can be inflated only once, so the first call inflates it and later calls just
     * show the kept view. The retry button listener is set again on every call, each time with the
     * same behaviour.
     */
    private void showRetryView() {

        if (retryView == null) {
            ViewStub stub = (ViewStub) getView().findViewById(R.id.view_stub_retry);
            retryView = stub.inflate();
        } else {
            retryView.setVisibility(View.VISIBLE);
        }

        setLoading(false);

        retryView.findViewById(R.id.button_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the spinner and hides the retry view before resending, so the user sees
                // the new attempt.
                setLoading(true);
                retryView.setVisibility(View.GONE);
                retryRequest();
            }
        });
    }

    /**
     * Category mode builds a new request because the callbacks cleared the old one. Every other
     * mode refetches as a user action, so the event origin is tagged.
     */
    private void retryRequest() {
        switch (positionTag) {
            case 0:
                categoryRequest = new CategoryRequest();
                subscription = getRequestManager().subscribe(categoryRequest, categoryCallback);
                break;

            default:
                fetchDestinations(true);
        }
    }

    /**
     * Used while filtersData is null. It loads filter definitions (by deep link when present,
     * otherwise for the destination catalog), builds the page query from them, and zips the
     * filters with the query result into a Pair. Work runs on the io scheduler and results arrive
     * on the main thread.
     */
    private void requestDestinations() {
        QueryHashMap<String, String> filterQueryParams = new QueryHashMap<>();
        if (deepLinkUrl != null) {
            filterQueryParams.put("link", deepLinkUrl);
        } else {
            filterQueryParams.put("filter_type", "destination_catalog");
        }

        Observable request = NetworkService.getService()
            .getFilters(filterQueryParams)
            .flatMap(new Func1<FiltersData, Observable<?>>() {
                @Override public Observable<?> call(FiltersData filters) {
                    QueryHashMap<String, String> queryParams = buildQueryParams(filters);
                    // Cached with 60*60*24*7, seven times the lifetime that fetchDestinations
                    // passes for later pages.
                    cacheRequest = new CachedQuery(queryParams, 60L * 60 * 24 * 7);

                    return Observable.zip(Observable.just(filters),
                            cacheRequest.toObservable(),
                            new Func2<FiltersData, JsonObject, Object>() {
                                @Override public Pair<FiltersData, Destination.Destinations> call(FiltersData as, JsonObject resp) {
                                    // Only a result_type of destination_catalog is parsed; any
                                    // other type yields a null body, which showDestinations treats
                                    // as an empty page.
                                    String type = resp.get("result_type").getAsString();

                                    Destination.Destinations body = null;
                                    if ("destination_catalog".equals(type)) {
                                        body = gson.fromJson(resp, Destination.Destinations.class);
                                    }

                                    return new Pair<>(as, body);
                                }
                            });
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());

        // onSuccess receives an untyped Object and casts it to the Pair produced by the zip
        // function.
        subscription = getRequestManager().subscribe(request, new ApiCallback() {
            @Override
            protected void onSuccess(Object ranges) {
                onResult((Pair<FiltersData, Destination.Destinations>) ranges);
            }

            @Override
            protected void onError(ApiError error) {
                super.onError(error);
                cacheRequest = null;
                hasMorePages = false;
                destinationAdapter.showLoadingFooter = false;
                destinationAdapter.notifyDataSetChanged();

                // A 401 status sends the user to login through the host activity, then the error
                // snackbar and retry view are shown as for any other error.
                if(NetworkUtils.buildErrorResponse(getContext(), error, false).httpCode == 401) {
                    ((BaseActivity)getContext()).launchLoginOnSessionExpire();
                }
                DestinationFragment.this.showErrorSnackbar(error);
            }

            // Stores the filters returned with the first page so that later pages, sort and filter
            // reuse them, and updates the header labels before showing the page.
            protected void onResult(Pair<FiltersData, Destination.Destinations> range) {
                super.onSuccess(range);
                cacheRequest = null;

                filtersData = range.first;
                updateFilterLabels(filtersData);
                showDestinations(range.second, getEventOriginUri());
                setLoading(false);

            }
        });
    }

    /**
     * Returns the query parameters used, or null when filters were not known and the chained
     * request was started instead. The previous subscription is cancelled first, so a scroll load
     * and a filter change cannot both deliver.
     */
    private QueryHashMap<String, String> fetchDestinations(boolean userAction) {
        if (subscription != null) {
            subscription.unsubscribe();
        }

        QueryHashMap<String, String> queryParams = null;

        if (filtersData == null) {
            requestDestinations();

        } else {
            queryParams = buildQueryParams(filtersData);

            // Later pages and filter changes are cached with a lifetime of 60*60*24.
            cacheRequest = new CachedQuery(queryParams, 60L * 60 * 24);

            // The sort and filter origin URI is passed to filteredCallback through its tag, which
            // onSuccess reads once and then clears.
            if(userAction) {
                filteredCallback.setTag(Autils.buildEventOriginUri(getPageFullName(),
                        "Destination List/Sort_filters",
                        "",
                        ""
                ));
            }

            subscription = getRequestManager().subscribe(cacheRequest, filteredCallback);
        }

        return queryParams;
    }

    /**
     * Starts from the filter's own HTTP parameters, adds the current page and page size, and
     * finally merges the extra trip_type or theme parameters from the arguments.
     */
    private QueryHashMap<String, String> buildQueryParams(FiltersData filtersData) {

        QueryHashMap<String, String> queryParams = filtersData.getHttpQueryParamsMap();
        queryParams.put("page_number", String.valueOf(pageNumber));
        queryParams.put("per_page", String.valueOf(perPage));
        queryParams.putAll(extraParams);

        return queryParams;
    }

    /**
     * Replaces the category list with the response, then optionally inserts the weekend tile. The
     * tile's image is a bundled asset rather than a server image.
     */
    private ApiCallback<Category.CategoryResponse> categoryCallback = new ApiCallback<Category.CategoryResponse>() {
        @Override
        public void onSuccess(Category.CategoryResponse categoryResponse) {
            setLoading(false);

            categoryRequest = null;
            categories.clear();
            categories.addAll(categoryResponse);

            if (RemoteConfig.getInstance().getBoolean("show_weekend_getaway")) {
                // add weekend getaways category tile here.
                Category weekendSearch = new Category();
                weekendSearch.name = "Weekend Getaways";
                weekendSearch.isWeekendGetaway = true;
                weekendSearch.cloudImages = new ArrayList<>();
                CloudImage cloudImage = new CloudImage();
                cloudImage.url = "file:///android_asset/bg_weekend_getaway.jpg";
                weekendSearch.cloudImages.add(cloudImage);

                // The tile goes at index 4 or at the end of a shorter list. With 10 categories it
                // becomes the fifth item; with 3 it is appended at index 3.
                int weekendGetawayPos = 4 > categories.size() ? categories.size() : 4;
                categories.add(weekendGetawayPos, weekendSearch);
            }

            categoryAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(ApiError error) {
            categoryRequest = null;
            showErrorSnackbar(error);
        }
    };

    /**
     * Both buttons stay inert until filtersData exists, because sorting and filtering both edit
     * that object.
     */
    @Override
    public void onClick(View v) {
         switch (v.getId()) {
             case R.id.ui_sort:
                 if(filtersData != null) {
                     showSortDialog();
                 }
                 break;

             case R.id.ui_filter:
                 if(filtersData != null) {
                     try {
                         Intent intent = new Intent(getContext(), FilterActivity.class);
                         // FilterActivity edits a clone, so the current filters change only when a
                         // result comes back through onActivityResult with request code 100.
                         intent.putExtra("filter_data", Parcels.wrap(filtersData.clone()));
                         startActivityForResult(intent, 100);
                     } catch (CloneNotSupportedException e) {
                         e.printStackTrace();
                     }
                 }
                 break;
         }
    }

    /**
     * The dialog lists the sort filter's options. The item listener is attached to the list view
     * after show, because the builder was given a null listener. Choosing an option marks it
     * selected on the live filters and reloads from page one.
     */
    private void showSortDialog() {
        final SortOptionsAdapter adapter = new SortOptionsAdapter(getActivity(), filtersData.getSortFilter());
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setAdapter(adapter, null);

        final AlertDialog dialog = b.show();
        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                FiltersData.Option selectedSortOption = (FiltersData.Option)adapter.getItem(position);

                filtersData.getSortFilter().setOptionSelected(selectedSortOption, true);

                applyFilters(filtersData, true);
            }
        });

    }

    /**
     * The sort label shows the selected sort titles when a sort filter exists, and the counter
     * reads, for example, "3 Selected".
     */
    private void updateFilterLabels(FiltersData filtersData) {
        FiltersData.Filter sort = filtersData.getSortFilter();
        if(sort != null)
            sortTextView.setText(sort.getSelectedTitles());

        filterCountTextView.setText(filtersData.getSelectedFiltersCount() +" " + "Selected");
    }

    /**
     * Makes the given filters current and restarts the list: it clears items, resets the scroll
     * listener, shows the footer and spinner, hides the retry and no-results views, and fetches
     * page 1 as a user action. The sortByChanged argument is not read.
     */
    public void applyFilters(FiltersData filtersData, boolean sortByChanged) {
        this.filtersData = filtersData;

        updateFilterLabels(this.filtersData);

        destinations.clear();
        destinationAdapter.notifyDataSetChanged();

        if(scrollListener != null) {
            scrollListener.reset();
        }

        destinationAdapter.showLoadingFooter = true;

        setLoading(true);

        if(retryView != null) {
            retryView.setVisibility(View.GONE);
        }

        resultView.setVisibility(View.GONE);

        this.pageNumber = 1;
        fetchDestinations(true);
    }

    /**
     * Handles pages fetched with known filters. An error stops paging and hides the footer, so the
     * scroll listener makes no further requests until filters are applied again or the user
     * retries.
     */
    private ApiCallback<JsonObject> filteredCallback = new ApiCallback<JsonObject>() {
        @Override
        public void onSuccess(JsonObject jsonObject) {
            cacheRequest = null;
            setLoading(false);
            Destination.Destinations destinationResponse = gson.fromJson(jsonObject, Destination.Destinations.class);

            // A tag set by a user-triggered fetch takes precedence over the fragment's default
            // origin URI.
            String eventOriginUri = getTag() != null ? (String)getTag() : getEventOriginUri();

            showDestinations(destinationResponse, eventOriginUri);
            setTag(null);
        }

        @Override
        public void onError(ApiError error) {
            cacheRequest = null;
            hasMorePages = false;
            destinationAdapter.showLoadingFooter = false;
            destinationAdapter.notifyDataSetChanged();
            DestinationFragment.this.showErrorSnackbar(error);

        }
    };

    /**
     * Always stops the spinner and shows the retry view. The snackbar appears only when the
     * fragment is added, visible to the user, and hosted by a BaseActivity.
     */
    private void showErrorSnackbar(ApiError error) {
        setLoading(false);

        if(isAdded() && getUserVisibleHint() && getActivity() instanceof BaseActivity) {
            Snackbar.make(getView(), ((BaseActivity) getActivity()).getErrorMessage(error), Snackbar.LENGTH_LONG).show();
        }

        showRetryView();
    }


    /**
     * Builds the wishlist cursor over the id column only; any id other than 0 gives a null loader.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        CursorLoader loader = null;
        switch(id) {

            case 0:
                loader = new CursorLoader(getContext(), TravellerContract.WishlistDestinationContract.CONTENT_URI, new String[] { "id" }, null, null, null);
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        populateWishedIds(loader, data);
    }

    private Set<Integer> wishedIds = new HashSet<>();

    /**
     * Rebuilds wishedIds from scratch on each cursor delivery, so removed wishes disappear too,
     * then reapplies the flags to the loaded destinations.
     */
    public void populateWishedIds(Loader<Cursor> loader, Cursor data) {

        wishedIds.clear();

        if(data.moveToFirst()) {

            do {
                int destId = data.getInt(data.getColumnIndex("id"));
                wishedIds.add(destId);
            } while(data.moveToNext());
        }

        refreshWishedState();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {}

    /**
     * Sets each destination's isWished from wishedIds by id. The adapter is redrawn only while
     * needsWishRefresh is set, which happens once after each resume, and the flag is then cleared.
     */
    private void refreshWishedState() {

        if(destinations != null && destinations.size() > 0) {
            for (Destination destination : destinations) {
                destination.isWished = wishedIds.contains(destination.id);
            }
        }

        if(needsWishRefresh && destinationAdapter != null) {
            destinationAdapter.notifyDataSetChanged();
            needsWishRefresh = false;
        }
    }
      /**
       * Serves both the destination card and its wishlist checkbox. A card click opens the
       * destination, and any other view with this listener is treated as the checkbox; both read
       * the Destination from the view's tag.
       */
      private View.OnClickListener wishlistClickListener = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              switch(v.getId()) {
                  case R.id.destination_content_layout:
                      Destination destination = (Destination)v.getTag();
                      BaseActivity.loadAppConfig();
                      // The app config is reloaded before the check, and plpRedirection chooses
                      // between the package list listener and the destination listener, both given
                      // the same origin URI.
                      if(BaseActivity.appConfig != null && BaseActivity.appConfig.plpRedirection) {
                          packageListRedirectListener.onPackageListRedirectClick(destination, Autils.buildEventOriginUri(getPageFullName(), "Destination List/Main", Autils.joinWithSlash("Destination", destination.id), ""), getPageFullName());
                      } else {
                          destinationClickListener.onDestinationClick(destination, Autils.buildEventOriginUri(getPageFullName(), "Destination List/Main", Autils.joinWithSlash("Destination", destination.id), ""), getPageFullName());
                      }
                      break;

                  default:
                      // Clearing the flag means the next refreshWishedState updates isWished
                      // values without redrawing the whole list, since the checkbox already shows
                      // its new state.
                      needsWishRefresh = false;
                      destination = (Destination)v.getTag();
                      CheckBox checkBox = (CheckBox)v;
                      Toast.makeText(getContext(), checkBox.isChecked() ? getString(R.string.wishlist_added) : getString(R.string.wishlist_removed), Toast.LENGTH_SHORT).show();
                      // The checkbox state decides whether the destination is added to or removed
                      // from the wishlist, and it also names the toast and the analytics event.
                      UtilFunctions.updateWishlist(getContext(), checkBox.isChecked(), destination);

                      Map<String, Object> eventProps = destination.getTrackableAttributes();
                      eventProps.put("label", Autils.destinationNameLabel(destination.getName()));
                      eventProps.put("category", "WishlistType:Destination");
                      eventProps.put("event_origin_uri", Autils.buildEventOriginUri(getPageFullName(), "Destination List/Main", Autils.joinWithSlash("Destination", destination.id), ""));
                      eventProps.put("page_fullname", getPageFullName());
                      MAnalytics.create()
                              .setSegment(true)
                              .setCleverTap(true)
                              .trackEvent(checkBox.isChecked() ? "Wishlist Added" : "Wishlist Removed", eventProps);

              }
          }
      };

    /**
     * Request code 100 matches the FilterActivity launch in onClick. An OK result replaces the
     * filters with the edited copy and reloads from page one; anything else goes to the default
     * handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 100 && resultCode == Activity.RESULT_OK) {
            applyFilters((FiltersData) Parcels.unwrap(data.getParcelableExtra("filter_data")), false);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
