/*
 * Shows a paged list of travel packages for one destination or a deep link, and lets the user
 * sort, filter, wishlist and request trips from it. The first page can come from the arguments;
 * later pages come from the network through loadPackages. If no filter data exists yet,
 * requestPackageCatalog fetches the filters first and then the first page, and handleCatalog binds
 * both. After that, every page goes through the filtered request and handleDetailResponse. The
 * packages list is the same object the adapter renders. pageNumber, hasMorePages and subscription
 * carry the paging state between scroll callbacks, lifecycle methods and filter changes. A cursor
 * loader on the wishlist table keeps each package's isWished flag in sync.
 */
package com.dallezo.traveller.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.DestinationDetailActivity;
import com.dallezo.traveller.FilterActivity;
import com.dallezo.traveller.PackageListActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.WishlistActivity;
import com.dallezo.traveller.api.retrofit2.NetworkService;
import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.model.DestinationDetailResponse;
import com.dallezo.traveller.model.FiltersData;
import com.dallezo.traveller.model.Package;
import com.dallezo.traveller.model.RTripInputs;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.MAnalytics;
import com.dallezo.traveller.utils.NetworkUtils;
import com.dallezo.traveller.utils.QueryHashMap;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.DefaultResultView;
import com.dallezo.traveller.view.NotificationWidget;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.schedulers.Schedulers;

import unnamed.ApiCallback;
import unnamed.ApiError;
import rx.functions.Func2;
import android.support.v4.util.Pair;
import unnamed.CachedQuery;
import android.support.v4.content.CursorLoader;
import unnamed.EndlessScrollListener;
import unnamed.EventObject;
import unnamed.EventParam;
import rx.functions.Func1;
import com.google.gson.Gson;
import unnamed.ItemSpacingDecoration;
import com.google.gson.JsonObject;
import android.support.v4.content.Loader;
import rx.Observable;
import unnamed.PackageListAdapter;
import org.parceler.Parcels;
import it.sephiroth.android.library.tooltip.Tooltip;
import rx.android.schedulers.AndroidSchedulers;
import unnamed.SortOptionsAdapter;
import rx.Subscription;
import unnamed.TrackEvent;
import unnamed.EventAttribute;
import unnamed.EventAttributes;
import unnamed.TravellerContract;

public class PackageListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
    View.OnClickListener{

  /**
   * Log tag used by the debug line inside the page response mapper.
   */
  private static final String TAG = "PackageListFragment";
  /**
   * This same list instance is handed to PackageListAdapter, so every add, insert or clear here
   * must be followed by notifyDataSetChanged.
   */
  private ArrayList<Package> packages;
  private RecyclerView recyclerView;
  private PackageListAdapter adapter;

  /**
   * Gates both onLoadMore and the initial load in onStart. Every change is mirrored onto
   * adapter.hasMore so the adapter and the fragment agree on whether more pages follow.
   */
  private boolean hasMorePages = true;
  /**
   * Number of the next page to request, sent as page_number by buildQueryParams. It is incremented
   * after each non-empty response and reset to 1 when filters change.
   */
  private int pageNumber = 1;
  private EndlessScrollListener scrollListener;
  private TextView sortFilterLabel, selectedFiltersLabel;
  private FiltersData filtersData;
  private DefaultResultView resultView;
  /**
   * Set in onResume and cleared by a wishlist checkbox click; refreshWishedState only notifies the
   * adapter while this is true.
   */
  private boolean resumed;
  private Destination destination;
  /**
   * The request currently in flight. loadPackages unsubscribes it before starting another, and
   * onStart treats null as "nothing loaded yet".
   */
  private Subscription subscription;
  private PackagesFragment.OnPackageSelectedListener packageSelectListener;
  private Toolbar toolbar;
  /**
   * When true, the next non-empty page gets one blank Package inserted as an inline placeholder.
   * It is set back to true on catalog load and on filter results.
   */
  public boolean showInlinePlaceholder = true;
  private String pageTitle;
  /**
   * Encoded web URL derived from the deep link. When present it is sent as the link parameter
   * instead of filter_type in the catalog request.
   */
  private String deepLinkTarget;
  private View headerView;

  /**
   * Static, so it is shared by every instance. onCreate resets it, and the first
   * request_quotes_btn click clears it, so the inline popup opens at most once per fragment
   * creation.
   */
  public static boolean inlinePopupEnabled = true;

  /**
   * Reused for every filtered page request. Its request argument carries the start flag, which
   * loadPackages sets just before subscribing.
   */
  private ApiCallback<DestinationDetailResponse> detailObserver =
      new ApiCallback<DestinationDetailResponse>() {

        @Override
        public void onSuccess(DestinationDetailResponse response) {
          // The response can arrive after the view is gone; without this check
          // handleDetailResponse would touch the toolbar and adapter of a destroyed view.
          if (getView() != null) {
            handleDetailResponse(response,
                ((Boolean) PackageListFragment.this.detailObserver.getRequestArgument()).booleanValue());
          }
        }

        @Override
        public void onError(ApiError error) {
          // A failed page stops paging so the scroll listener does not retry it in a loop.
          hasMorePages = false;
          adapter.hasMore = false;
          adapter.notifyDataSetChanged();
          if (getView() != null) {
            ((BaseActivity) getActivity()).showError(error);
          }
        }
      };

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    onWishlistLoaded(loader, data);
  }

  /**
   * Merges one page into the list. A null or empty page ends paging and, when nothing was ever
   * loaded, shows the no-result view and logs an error event. Otherwise it advances pageNumber and
   * appends the page. A page shorter than per_page (10) is treated as the last; for example, 7
   * items sets hasMorePages false. The viewed event is then sent with the start origin or the
   * sort/filter origin.
   */
  private void handleDetailResponse(DestinationDetailResponse response, boolean start) {
    Destination destinationForTrackEndpoint = destination;
    if (response == null || response.packageList == null || response.packageList.size() <= 0) {
      hasMorePages = false;
      Toast.makeText(getActivity(), "No more Packages.", Toast.LENGTH_SHORT).show();
      adapter.hasMore = false;
      adapter.notifyDataSetChanged();
      if (packages.size() == 0) {
        resultView.setVisibility(View.VISIBLE);
        updateSubtitle(0);
        String originUri =
                Autils.buildEventOriginUri(getPageUrl(), "Package List/Sort_filters",
                        "", getString(R.string.sort_filter_cta));
        errorEvent("No Results Found", originUri,
                getPageUrl(), getString(R.string.no_internet_toast),
                "Server Error");
      }
    } else {
      hasMorePages = true;
      pageNumber++;
      adapter.hasMore = true;
      if (response.packageList.size() < 10) {
        hasMorePages = false;
        adapter.hasMore = false;
      }
      packages.addAll(response.packageList);
      // Add the placeholder in index 5 <=> push to position 6
      int addAt = packages.size() > 6 ? 5 : packages.size();
      // The placeholder is inserted only once per reset of showInlinePlaceholder, and only when
      // the shared chat bot model asks for it.
      if (showInlinePlaceholder && BaseActivity.chatBotModel != null && BaseActivity.chatBotModel.toshow) {
        packages.add(addAt, new Package());
        showInlinePlaceholder = false;
      }
      adapter.notifyDataSetChanged();
      updateSubtitle(response.totalEntries);
      refreshWishedState();
      // The first package's first destination replaces the fragment's destination for tracking,
      // which gives deep-link pages (where destination is null) a destination to report.
      if (packages.size() > 0 && packages.get(0).destinations.size() > 0) {
        destinationForTrackEndpoint = packages.get(0).destinations.get(0);
      }
    }
    if (destinationForTrackEndpoint != null) {

      // lastPageOriginUri is used only for the first page after catalog load, so later pages and
      // filter reloads report the sort/filter CTA as their origin.
      String originUri = start ? lastPageOriginUri
              : Autils.buildEventOriginUri(getPageUrl(), "Package List/Sort_filters", ""
                      , getString(R.string.sort_filter_cta));
      sendViewedTrackEvent(destinationForTrackEndpoint, filtersData, originUri, getPageUrl());
    }
  }

  @EventAttributes({@EventAttribute(key = "category", value = "Destination:"),
      @EventAttribute(key = "label", value = "Package Type:Tour")})
  @TrackEvent(name = "Package List Viewed", platforms = {100, 103})
  private void sendViewedTrackEvent(@EventObject Destination destination, @EventObject FiltersData filtersData,
                                    @EventParam(name = "event_origin_uri") String lastPageOriginUri,
                                    @EventParam(name = "page_fullname") String screenName){
    // Tracked by the aspect around TrackEvent methods
  }

  /**
   * Callers pass either a destination parcel or is_deep_link_flag with deep_link_uri, plus
   * optional ARG_FILTER, PACKAGE_LIST and PACKAGE_COUNT.
   */
  public static PackageListFragment newInstance(Bundle args) {
    PackageListFragment fragment = new PackageListFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The listener is assigned only when the host implements it; the detailsCta and whole_item
    // clicks rely on it.
    if (activity instanceof PackagesFragment.OnPackageSelectedListener) {
      packageSelectListener = (PackagesFragment.OnPackageSelectedListener) activity;
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Reset here so a fresh list can show the inline popup again after an earlier one consumed it.
    inlinePopupEnabled = true;
    if (getArguments() != null) {
      Bundle args = getArguments();
      // For a deep link, the last path segment becomes the title after hyphens become spaces, then
      // title casing, then URL decoding. For example, a segment "north-goa" becomes "north goa"
      // before it is title-cased.
      if(args.containsKey("is_deep_link_flag")){
        // Deep link support
        String deepLinkUrl = args.getString("deep_link_uri");
        Uri uri = Uri.parse(deepLinkUrl);
        String pageTitle = uri.getLastPathSegment();
        if(!TextUtils.isEmpty(pageTitle)){
          try {
            this.pageTitle = URLDecoder.decode(UtilFunctions.toTitleCase(pageTitle.replace("-"," ")),"UTF-8");
          }catch (UnsupportedEncodingException | IllegalArgumentException uee){
            uee.printStackTrace();
            this.pageTitle = "";
          }
          setPageUrl(Autils.buildPageFullName("Package List Page", pageTitle));
        }else{
          setPageUrl(Autils.pageFullName("Package List Page"));
        }
        deepLinkTarget = resolveDeepLinkUrl(deepLinkUrl, uri.getQueryParameter("target_url"));
        LogUtils.debug("Deep link ######", "Deep link " + deepLinkTarget);
      }else{
        // Without a deep link, a destination parcel is required; its name supplies both the
        // toolbar title and the page URL.
        destination = Parcels.unwrap(args.getParcelable(DestinationDetailActivity.destinationExtraKey));
        pageTitle = destination.name;
        setPageUrl(Autils.buildPageFullName("Package List Page", pageTitle));
      }
      // Supplying filters here makes loadPackages skip the catalog request and go straight to
      // filtered pages.
      if (args.containsKey("ARG_FILTER")) {
        filtersData = Parcels.unwrap(args.getParcelable("ARG_FILTER"));
      }
    }
  }

  /**
   * @param deepLinkUri : uri starting with tt://
   * @param targetUri : optional encoded parameter present on deep link with full web url
   * @return encoded web url corresponding to the provided deep link
   */
  private String resolveDeepLinkUrl(String deepLinkUri, String targetUri) {
    String url = deepLinkUri;
    if(!TextUtils.isEmpty(targetUri)){
      url = targetUri;
    }
    try {
      url = URLDecoder.decode(url, "UTF-8");
      url = url.replace("tt://","http://");
      url = URLEncoder.encode(url, "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }

    return url;
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_package_list, container, false);
    RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.root_view);
    // Layout params for the no-result view, which is placed below the sort/filter header.
    RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    toolbar = (Toolbar) v.findViewById(R.id.package_toolbar);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        getActivity().onBackPressed();
      }
    });
    toolbar.setTitle(pageTitle);
    NotificationWidget widget = (NotificationWidget) v.findViewById(R.id.unread_notify_widget);
    // The badge watches wishlist rows matching is_unread=?; its click opens the wishlist on the
    // package tab.
    widget.setObservableData(NotificationWidget.ObservedUri.create(TravellerContract.WishlistPackageContract.CONTENT_URI).
        setKey("is_unread=?").
        setProjection(new String[] {"1"}));
    widget.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent wishlistIntnet = new Intent(getActivity(), WishlistActivity.class);
        wishlistIntnet.putExtra("arg_open_package",true);
        startActivityWithOriginUri(wishlistIntnet, Autils.buildEventOriginUri(getPageUrl(), "Global Menu", "", ""));
      }
    });
    headerView = v.findViewById(R.id.sort_filter_layout);
    v.findViewById(R.id.sort_tab).setOnClickListener(this);
    v.findViewById(R.id.filter_tab).setOnClickListener(this);

    // Added to the layout now but shown only when a load yields no packages; applyFilters hides it
    // again.
    resultView = UtilFunctions.createDefaultResultView(
            BaseActivity.noResultCta,
            getContext(),
            getPageUrl(),
            "package",
            true);
    rlParams.addRule(RelativeLayout.BELOW, headerView.getId());
    resultView.setLayoutParams(rlParams);
    rl.addView(resultView);

    sortFilterLabel = (TextView) v.findViewById(R.id.sort_by);
    selectedFiltersLabel = (TextView) v.findViewById(R.id.filter_selected);

    // Filters from the arguments are bound at once; otherwise the labels are filled when the
    // catalog arrives.
    if (filtersData != null) {
      bindFilterLabels(filtersData);
    }

    recyclerView = (RecyclerView) v.findViewById(R.id.package_list);
    LinearLayoutManager llm = new LinearLayoutManager(getActivity());
    llm.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(llm);

    // getArguments must be non-null here. The packages passed in become the first page.
    Bundle data = getArguments();
    packages =
        Parcels.unwrap(data.getParcelable("PACKAGE_LIST"));
    updateSubtitle(data.getInt("PACKAGE_COUNT", 0));
    if (packages != null) {
      // At least 10 packages means page 1 was full, so the next request is page 2. Fewer than 10
      // means the list is complete, and onStart will not load at all.
      if (packages.size() < 10) {
        hasMorePages = false;
      } else {
        pageNumber = 2;
      }
    } else {
      // No initial list leaves hasMorePages true and pageNumber 1, so onStart fetches the first
      // page.
      packages = new ArrayList<Package>();
    }
    adapter = new PackageListAdapter(getActivity(), packages, itemClickListener, wishlistClickListener);
    adapter.hasMore = hasMorePages;
    recyclerView.setAdapter(adapter);

    recyclerView.addItemDecoration(new ListSpacingDecoration(0, 0, 0,
        UtilFunctions.dpToPx(getContext(), 8.0F)));

    // onLoadMore fires when the user scrolls within two items of the end; it loads only while
    // hasMorePages holds.
    scrollListener = new EndlessScrollListener() {
      @Override
      public void onLoadMore(int threshold) {
        if (hasMorePages) {
          loadPackages(false);
        }
      }

      @Override
      public int getVisibleThreshold() {
        return 2;
      }
    };
    recyclerView.addOnScrollListener(scrollListener);
    attachScrollView(recyclerView);
    // Loader id 0 is the only id onCreateLoader builds a loader for (the wishlist cursor).
    getLoaderManager().initLoader(0, null, this);

    return v;
  }

  @SuppressWarnings("unchecked")
  private QueryHashMap<String, String> loadPackages(boolean start) {
    QueryHashMap<String, String> params = null;
    if (subscription != null) {
      subscription.unsubscribe();
    }
    if (this.filtersData == null) {
      requestPackageCatalog(start);
    } else {
      params = buildQueryParams(filtersData);
      if (subscription != null) {
        subscription.unsubscribe();
      }

      // Must be set before subscribe, because onSuccess reads it back to know whether this is the
      // first page.
      detailObserver.setRequestArgument(start);
      subscription = NetworkService.getService()
          .fetchCached(86400L, params)
          .map(new Func1<JsonObject, DestinationDetailResponse>() {
            @Override
            public DestinationDetailResponse call(JsonObject jsonObject) {
              DestinationDetailResponse response = null;
              // Runs on the io scheduler. Any result_type other than package_catalog yields a null
              // response, which handleDetailResponse treats as "no more packages".
              final String resultType = jsonObject.get("result_type").getAsString();
              if ("package_catalog".equals(resultType)) {
                response =
                        new Gson().fromJson(jsonObject, DestinationDetailResponse.class);
              }

              LogUtils.debug(TAG, "call: " + Thread.currentThread());
              return response;
            }
          })
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(detailObserver);
    }

    return params;
  }

  /**
   * Adds paging to the filter query. page_number comes from the current pageNumber and per_page is
   * fixed at 10, matching the short-page checks; for example, pageNumber 3 yields page_number=3
   * and per_page=10. A destination id is added only when a destination is known.
   */
  private QueryHashMap<String, String> buildQueryParams(FiltersData filtersData) {
    QueryHashMap<String, String> params = filtersData.getHttpQueryParamsMap();
    params.put("page_number", String.valueOf(pageNumber));
    params.put("per_page", String.valueOf(10));
    if (destination != null) {
      params.put("destination", String.valueOf(destination.id));
    }
    return params;
  }

  /**
   * Needs toolbar to be set, so it must run after onCreateView has found it. Example: 1 gives "1
   * Package" and 0 gives "0 Packages".
   */
  private void updateSubtitle(int entries) {
    String subTitle = String.format("%s %s",
            entries,
            entries == 1 ? "Package" : "Packages");
    toolbar.setSubtitle(subTitle);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (headerView != null) {
      // The header is attached here and detached in onDestroyView, so the two calls stay paired
      // with the view's lifetime.
      attachHeaderView(headerView);
    }
  }

  @Override public void onResume() {
    super.onResume();
    resumed = true;
    String screenName;
    // Tracking failures are swallowed so they cannot break resuming the screen.
    try {
      screenName = pageTitle;
      trackScreen("All_packages", new String[0], "All_packages_" + screenName);
    } catch (Exception e) {
      //ignored
    }
  }

  @Override public void onStart() {
    super.onStart();
    // Loads only when no request has been made since the view was created; onDestroyView nulls
    // subscription so a recreated view reloads.
    if (subscription == null && hasMorePages) {
      loadPackages(true);
    }
  }

  @Override public void onStop() {
    releaseResources();
    super.onStop();
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    if (headerView != null) {
      detachHeaderView(headerView);
    }

    // Cancels any pending request so its callbacks cannot reach a view that no longer exists.
    if (subscription != null) {
      subscription.unsubscribe();
      subscription = null;
    }
  }

  /**
   * Fetches filter data (by deep link or by the package_catalog filter type), then queries the
   * first page with those filters. The filters are zipped with that page so one callback receives
   * both.
   */
  private void requestPackageCatalog(final boolean start) {
    QueryHashMap<String, String> params = new QueryHashMap<>();
    if(deepLinkTarget!=null){
      params.put("link", deepLinkTarget);
    }else{
      params.put("filter_type", "package_catalog");
    }

    subscription =
        NetworkService.getService()
            .getFilters(params)
            .flatMap(new Func1<FiltersData,Observable<Pair<FiltersData, DestinationDetailResponse>>>() {
              @Override
              public Observable<Pair<FiltersData, DestinationDetailResponse>> call(FiltersData filtersData) {
                // Built on the io thread from the fresh filters; it reads pageNumber and
                // destination from the fragment at that moment.
                QueryHashMap<String , String > params = buildQueryParams(filtersData);
                CachedQuery query = new CachedQuery(params, 604800L);
                // The pair keeps the filters with their first page, so handleCatalog can bind both
                // at once. Pair serves only as the pair holder.
                return Observable.zip(Observable.just(filtersData), query.toObservable()
                    ,new Func2<FiltersData , JsonObject , Pair<FiltersData, DestinationDetailResponse>>(){
                      @Override public Pair<FiltersData , DestinationDetailResponse> call(FiltersData data,
                          JsonObject jsonObject) {
                        DestinationDetailResponse response = null;
                        String resultType = jsonObject.get("result_type").getAsString();
                        if ("package_catalog".equals(resultType)) {
                          response =
                              new Gson().fromJson(jsonObject, DestinationDetailResponse.class);
                        }
                        return new Pair<FiltersData , DestinationDetailResponse>(data,response);
                      }
                    });

              }
            }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiCallback<Pair<FiltersData , DestinationDetailResponse>>() {
                  @Override protected void onSuccess(Pair<FiltersData , DestinationDetailResponse> response) {
                    handleCatalog(response);
                  }

                  // Ends paging and sends a 401 to the login flow. It then shows an indefinite
                  // snackbar whose retry calls loadPackages(true). Because filtersData is still
                  // null after a catalog failure, the retry repeats the catalog request.
                  @Override protected void onError(ApiError error) {
                    super.onError(error);
                    hasMorePages = false;
                    adapter.hasMore = false;
                    adapter.notifyDataSetChanged();
                    APIResponse apiResponse = NetworkUtils.buildErrorResponse(getContext(), error, false);
                    if (apiResponse.httpCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                      ((BaseActivity) getContext()).launchLoginOnSessionExpire();
                    }
                    final Snackbar snackbar = Snackbar
                        .make(getActivity().findViewById(android.R.id.content), apiResponse.error,
                                Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(R.string.retry, new View.OnClickListener() {
                      @Override public void onClick(View view) {
                        snackbar.dismiss();
                        loadPackages(true);
                      }
                    }).show();
                    String originUri =
                            Autils.buildEventOriginUri(getPageUrl(), "Package List/Sort_filters",
                                    "", getString(R.string.sort_filter_cta));
                    errorEvent("Package List Failed", originUri,
                            getPageUrl(), String.valueOf(apiResponse.httpCode), apiResponse.error
                            , "Server Error");
                  }

                  // Storing the filters here makes later pages take the filtered path in
                  // loadPackages. showInlinePlaceholder is re-armed, and start=true marks this as
                  // the first page.
                  protected void handleCatalog(Pair<FiltersData , DestinationDetailResponse> pair) {
                    super.onSuccess(pair);
                    filtersData = pair.first;
                    bindFilterLabels(filtersData);
                    showInlinePlaceholder = true;
                    handleDetailResponse(pair.second, true);
                  }
                });
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      // dests holds the fragment's destination when there is one, so the reported count is 1 or 0
      // to match.
      case R.id.create_request_cta:{
        List<Destination>  dests = new ArrayList<>(1);
        if(destination !=null){
          dests.add(destination);
        }
        String originUri = Autils
                .buildEventOriginUri(getPageUrl(), "Package List/Main"
                        , null, getString(R.string.destination_page_title));
        Map<String, Object> segmentEventProperties = Autils.logLeadFunnel(Autils.firstDestinationLabel(dests), getPageUrl(),
            originUri, destination != null ? destination.getName() : ""
            , destination != null ? 1 : 0);

        Intent intent = UtilFunctions.getRequestCreationIntent(getContext());
        intent.putExtra("arg_destination", Parcels.wrap(dests));
        // The host activity is cast to PackageListActivity, so the fragment must live in one.
        intent.putExtra("arg_form_filledon_url",((PackageListActivity)getActivity()).getPageUrl());
        intent.putExtra("ARG_SEGMENT_PROP", Parcels.wrap(segmentEventProperties));
        intent.putExtra("is_creating_new",true);
        startActivityWithOriginUri(intent, originUri);
        break;
      }
      case R.id.sort_tab:{
        // Sorting and filtering do nothing until filter data has arrived.
        if (filtersData != null) {
          showSortDialog();
        }
        break;
      }
      case R.id.filter_tab:{
        if (filtersData != null) {

          try {
            Intent intent = new Intent(getContext(), FilterActivity.class);
            // A clone is passed so the filter screen edits a copy. The copy comes back through
            // onActivityResult with request code 100.
            intent.putExtra("filter_data", Parcels.wrap(filtersData.clone()));
            startActivityForResult(intent, 100);
          } catch (CloneNotSupportedException ce) {
            ce.printStackTrace();
          }
        }
        break;
      }
      default:break;
    }

  }

  /**
   * The builder gets a null listener; the item listener is installed on the shown dialog's list
   * view instead. A pick marks that sort option selected and reloads through applyFilters.
   */
  private void showSortDialog() {
    final SortOptionsAdapter sortAdapter =
        new SortOptionsAdapter(getActivity(), filtersData.getSortFilter());
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
    alertDialog.setAdapter(sortAdapter, null);
    final AlertDialog dialog = alertDialog.show();
    dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (dialog != null && dialog.isShowing()) {
          dialog.dismiss();
        }
        FiltersData.Option opt = (FiltersData.Option) sortAdapter.getItem(i);
        filtersData.getSortFilter().setOptionSelected(opt, true);
        applyFilters(filtersData, true);
      }
    });
  }

  /**
   * Restarts paging from scratch: it clears the shared list, resets the scroll listener and sets
   * page 1 with hasMorePages true. start=false makes the viewed event report the sort/filter
   * origin.
   */
  public void applyFilters(FiltersData filtersData, boolean isSortTab) {
    this.filtersData = filtersData;
    bindFilterLabels(this.filtersData);
    packages.clear();
    adapter.notifyDataSetChanged();
    if (scrollListener != null) {
      scrollListener.reset();
    }
    hasMorePages = true;
    adapter.hasMore = true;
    resultView.setVisibility(View.GONE);
    pageNumber = 1;
    loadPackages(false);
  }

  /**
   * Example: two active filters make the label read "2 Selected".
   */
  private void bindFilterLabels(FiltersData filtersData) {
    FiltersData.Filter sort = filtersData.getSortFilter();
    if (sort != null) {
      sortFilterLabel.setText(sort.getSelectedTitles());
    }
    selectedFiltersLabel.setText(filtersData.getSelectedFiltersCount() + " Selected");
  }

  /**
   * Only id 0 is handled, returning the id column of every wishlist package row; any other id gets
   * a null loader.
   */
  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    CursorLoader loader = null;
    switch (id) {
      case 0: {
        loader = new CursorLoader(getContext(), TravellerContract.WishlistPackageContract.CONTENT_URI, new String[]{"id"},
                null, null, null);
        break;
      }
      default:
        break;
    }
    return loader;
  }

  /**
   * Ids of wishlisted packages, rebuilt from the cursor on every load.
   */
  private Set<String> wishedIds = new HashSet<>();

  @Override public void onLoaderReset(Loader<Cursor> loader) {

  }

  /**
   * Clears and refills the set each time, so removed entries drop out; data must be non-null.
   */
  public void onWishlistLoaded(Loader<Cursor> loader, Cursor data) {
    wishedIds.clear();
    if (data.moveToFirst()) {
      do {
        String id = data.getString(data.getColumnIndex("id"));
        wishedIds.add(id);
      } while (data.moveToNext());
    }
    refreshWishedState();
  }

  private void refreshWishedState() {
    if (packages.size() > 0) {
      for (Package dest : packages) {
        // A package counts as wished when its id appears in wishedIds.
        dest.isWished = wishedIds.contains(dest.id);
      }
    }
    if (resumed && recyclerView != null && recyclerView.getAdapter() != null) {
      recyclerView.getAdapter().notifyDataSetChanged();
    }
  }

  /**
   * Only request 100 with RESULT_OK applies new filters and re-arms the placeholder; every other
   * result goes to the superclass.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
      showInlinePlaceholder = true;
      applyFilters((FiltersData) Parcels.unwrap(data.getParcelableExtra("filter_data")), false);
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  private View.OnClickListener wishlistClickListener =  new View.OnClickListener() {

    // The checkbox's tag holds its Package. Its checked state after the click decides save or
    // remove, the toast text and the event name. Clearing resumed stops refreshWishedState from
    // notifying the adapter until the next onResume.
    @Override public void onClick(View v) {
      resumed = false;
      Package b = (Package) v.getTag();
      CheckBox box = (CheckBox) v;
      String msg = box.isChecked() ? getString(R.string.saved) : getString(R.string.removed);
      Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
      String destNames = UtilFunctions.joinDestinationNamesComma(b.destinations);
      UtilFunctions.updatePackageRecord(getContext(), box.isChecked(),b,destNames);
      Map<String, Object> map = b.getTrackableAttributes();
      map.put("label", Autils.packageLabel(b.name));
      map.put("category", "WishlistType:Package");
      String originUri =
          Autils.buildEventOriginUri(getPageUrl(), "Package List/Main", Autils.joinWithSlash("Package", b.id), "");
      map.put("event_origin_uri", originUri);
      map.put("page_fullname", getPageUrl());
      MAnalytics.create().setSegment(true).setCleverTap(true)
          .trackEvent(box.isChecked() ? "Wishlist Added" : "Wishlist Removed",
              map);
    }
  };

  /**
   * Spacing decoration for the list; it zeroes the bottom offset of the first item.
   */
  public static class ListSpacingDecoration extends ItemSpacingDecoration {
    public ListSpacingDecoration(int leftSpacing, int topSpacing, int rightSpacing, int bottomSpacing) {
      super(leftSpacing, topSpacing, rightSpacing, bottomSpacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      super.getItemOffsets(outRect, view, parent, state);
      int position = parent.getChildAdapterPosition(view);
      int itemCount = parent.getChildCount();

      // With the (0, 0, 0, 8dp) spacing set in onCreateView, every item except position 0 gets 8dp
      // below it.
      if (position == 0) {// removing offset for first item
          outRect.bottom = 0;
      }
    }
  }

  private View.OnClickListener itemClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Clicks are told apart by view id; the item views carry their Package (or tooltip state) in
      // tags.
      switch (v.getId()) {
        case R.id.cta_action:
          Package dest = (Package) v.getTag();
          final String sectionLabel =  getString(R.string.section_label_make_request_cta);

          String eventOriginUri = Autils.
              buildEventOriginUri(getPageUrl(), "", Autils.joinWithSlash("Package", String.valueOf(dest.id)), sectionLabel);

          Map<String, Object> map = Autils.logLeadFunnel(Autils
                  .firstDestinationLabel(dest.destinations), getPageUrl(), eventOriginUri, "", 0);
          map.put("package_id",dest.id);

          Intent intent = UtilFunctions.getRequestCreationIntent(getContext());
          intent.putExtra("arg_destination", Parcels.wrap(dest.destinations));
          intent.putExtra("arg_package", Parcels.wrap(new RTripInputs(dest)));
          intent.putExtra("is_creating_new", true);
          intent.putExtra("ARG_SEGMENT_PROP",Parcels.wrap(map));
          intent.putExtra("arg_form_filledon_url",((PackageListActivity)getActivity()).getPageUrl());
          startActivityWithOriginUri(intent, eventOriginUri);
          break;

        case R.id.infoButton:
          String message = (String) v.getTag(R.id.info_btn_text);
          // The tooltip shown for this button is stored in its own tag. A second tap hides it, and
          // a tap after that shows a new one.
          Tooltip.TooltipView popup = (Tooltip.TooltipView) v.getTag(R.id.tooltip_popup);
          if (popup != null && popup.isShown()) {
            popup.hide();
            popup = null;
          } else {
            popup = UtilFunctions.showTooltip(getContext(), v, message);
          }
          v.setTag(R.id.tooltip_popup, popup);
          break;

        case R.id.detailsCta:
          Package pac = (Package) v.getTag();
          packageSelectListener.onPackageSelected(pac, Autils.buildEventOriginUri(getPageUrl(),
                  "Package List/Main", Autils.joinWithSlash("Package", pac.id), ""), getPageUrl());
          break;
        case R.id.whole_item:
          Package pack = (Package) v.getTag();
          packageSelectListener.onPackageSelected(pack, Autils.buildEventOriginUri(getPageUrl(),
                  "Package List/Main", Autils.joinWithSlash("Package", pack.id), ""), getPageUrl());
          break;
        case R.id.request_quotes_btn:
          // Opens the popup only while the shared flag allows it, then clears the flag.
          if(inlinePopupEnabled){
            inlinePopupEnabled = false;
            String eventOriginUri2 = Autils.buildEventOriginUri(getPageUrl(),"Package List/Main",
                    destination != null ? Autils.joinWithSlash("Destination", destination.id) : "",
                    getResources().getString(R.string.section_label_make_request_cta_inline));
            // Example: 4 packages gives index 3 and 10 packages gives index 6.
            int index = packages.size() < 6 ? (packages.size() - 1) : 6;
            inlineIntentClicked(eventOriginUri2, index);
            InlinePopupFragment.newInstance(getPageUrl(), BaseActivity.chatBotModel.value).show(getChildFragmentManager(), "InlinePopup");
          }
          break;
      }
    }
  };

  @TrackEvent(name = "inline_intent_clicked")
  public void inlineIntentClicked(@EventParam(name = "event_origin_uri") String eventOriginUri,
                                  @EventParam(name = "index") int index) {
    // Tracked by the aspect around TrackEvent methods
  }
}
