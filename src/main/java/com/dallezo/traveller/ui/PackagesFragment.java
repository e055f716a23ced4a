/*
 * Shows a destination's best-selling packages as swipeable cards, with an optional "view all"
 * button and card chosen by the remote config key view_all_pkg_exp. onCreateView sets up the
 * request parameters and starts a loader that reads wishlisted package ids. loadPackages fetches
 * the catalog on an IO thread and delivers it on the main thread to responseCallback, which fills
 * the shared packages list and builds the pager. Both the network result and the wishlist cursor
 * end in refreshPagerAdapter, which marks each package's isWished and, once the fragment has
 * resumed, rebuilds the adapter. Taps on "view all" open the package list, and taps on a card's
 * wishlist box update the wishlist and are tracked.
 */
package com.dallezo.traveller.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.DestinationDetailActivity;
import com.dallezo.traveller.PackageListActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.api.retrofit2.NetworkService;
import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.model.DestinationDetailResponse;
import com.dallezo.traveller.model.Package;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.MAnalytics;
import com.dallezo.traveller.utils.QueryHashMap;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.CirclePageIndicator;
import com.dallezo.traveller.view.CitiesTextView;
import com.dallezo.traveller.view.InclusionListLayout;
import com.dallezo.traveller.view.TTTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import rx.schedulers.Schedulers;

import unnamed.AnalyticsDispatcher;
import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.CachedQuery;
import android.support.v4.content.CursorLoader;
import unnamed.EventAttribute;
import unnamed.EventObject;
import unnamed.EventParam;
import unnamed.RemoteConfig;
import rx.functions.Func1;
import com.google.gson.Gson;
import com.bumptech.glide.Glide;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import com.google.gson.JsonObject;
import android.support.v4.content.Loader;
import unnamed.OpenPackageListClosure;
import org.parceler.Parcels;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import unnamed.TrackEvent;
import unnamed.TravellerContract;

/**
 * Implements the loader callbacks so the wishlist cursor feeds wishedIds, and OnClickListener so
 * it can handle its own "view all" button as well as the clicks that child card fragments forward
 * to it.
 */
public class PackagesFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, OnClickListener {

    /**
     * Static descriptor of openPackageList, filled once by initJoinPoints when the class loads and
     * passed to each tracking call.
     */
    private static JoinPoint.StaticPart openPackageListPart = null;
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private ProgressBar progressBar;
    /**
     * Shared with every PackagePagerAdapter, which keeps the same list instead of a copy, so edits
     * here (such as isWished flags) show on the next rebuild.
     */
    private ArrayList<Package> packages = new ArrayList<>();
    private Destination destination;
    private PackagesLoadedListener listener;
    private View errorView, emptyView;
    /**
     * Taken from the response's totalEntries when that value is above zero, otherwise left as it
     * was; it goes into the view-all card and the package-list intent.
     */
    private int totalPackages;
    private TTTextView viewAllButton;
    /**
     * Non-null only while a fetch is running; loadPackages treats it as a busy flag, and the
     * callbacks and onStop set it back to null.
     */
    private Subscription subscription;
    private QueryHashMap<String, String> requestParams;
    private CachedQuery cache;
    /**
     * Set in onResume and cleared by a wishlist tap; while it is false, refreshPagerAdapter only
     * updates isWished flags and does not rebuild the pager.
     */
    private boolean resumed;
    /**
     * Package ids found in the wishlist cursor; rebuilt in full each time the loader delivers.
     */
    private Set<String> wishedIds = new HashSet<>();

    /**
     * Receives the mapped catalog response on the main thread; a null response means the JSON had
     * another result_type and is handled like an empty list.
     */
    private ApiCallback<DestinationDetailResponse> responseCallback = new ApiCallback<DestinationDetailResponse>() {

        @Override
        public void onSuccess(DestinationDetailResponse response) {

            // Cleared first so a later loadPackages call or retry is not blocked, even when the
            // view is already gone.
            subscription = null;
            // The view has been destroyed since the request started, so none of its widgets can be
            // touched.
            if (getView() == null) return;
            // Appends rather than replaces; loadPackages only fetches while the list is empty, so
            // the list holds the packages of one response.
            if (response != null && response.packageList != null && response.packageList.size() > 0) {
                packages.addAll(response.packageList);
                TextView viewAllTv = (TextView) getView().findViewById(R.id.btn_view_all_package);
                // The button shows only for the "view_all_pkg_btn" and "view_all_pkg_btn_card"
                // variants, matching the check in onCreateView.
                String viewAllPkgExp = RemoteConfig.getInstance().getString("view_all_pkg_exp");
                viewAllTv.setVisibility(viewAllPkgExp.equals("view_all_pkg_btn") || viewAllPkgExp.equals("view_all_pkg_btn_card")
                        ? View.VISIBLE : View.GONE);
                // For example, totalEntries 42 gives "View all 42 packages"; a count of zero
                // leaves the default text and the previous totalPackages.
                if (response.totalEntries > 0) {
                    viewAllTv.setText(String.format("View all %s packages", response.totalEntries));
                    totalPackages = response.totalEntries;
                }
                // The adapter and the page indicator are wired up only on the first successful
                // load; later loads go through refreshPagerAdapter alone.
                if (viewPager.getAdapter() == null) {
                    viewPager.setAdapter(new PackagePagerAdapter(getChildFragmentManager(), packages, totalPackages));
                    pageIndicator = (CirclePageIndicator) getView().findViewById(R.id.pager_indicator);
                    pageIndicator.setViewPager(viewPager);
                }
                // Copies wishlist state onto the new packages; whether the pager is rebuilt here
                // depends on resumed.
                refreshPagerAdapter();

            } else {
                // The empty stub is inflated at most once, and the list is cleared so that a later
                // loadPackages call can fetch again.
                showEmptyView();
                packages.clear();

            }
            // The listener is told even when the list is empty or null, as long as a response
            // arrived.
            if (listener != null && response != null) {
                listener.onPackagesLoaded(response.packageList);
            }
            // Hides the spinner and shows the pager in both the loaded and the empty case.
            toggleProgress(false, viewPager, progressBar);
        }

        @Override
        public void onError(ApiError error) {
            // Cleared so the retry button can start a new request.
            subscription = null;
            if (getView() == null) return;
            toggleProgress(false, viewPager, progressBar);
            showErrorView();
        }
    };

    /**
     * Builds the package-list intent with the current total count and the wrapped destination,
     * then starts it through launchActivity with the event origin URI.
     */
    public static final void startPackageList(PackagesFragment fragment, Destination destination, String eventOriginUri, String pageName, JoinPoint thisJoinPoint) {
        Intent intent = new Intent(fragment.getActivity(), PackageListActivity.class);
        intent.putExtra("PACKAGE_COUNT", fragment.totalPackages);
        intent.putExtra(DestinationDetailActivity.destinationExtraKey, Parcels.wrap(fragment.destination));
        fragment.launchActivity(intent, eventOriginUri);
    }

    static {
        PackagesFragment.initJoinPoints();
    }

    /**
     * Describes openPackageList by its name, declaring class, parameter types and names, and
     * return type, for the join points built in openPackageList.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("PackagesFragment.java", PackagesFragment.class);
        openPackageListPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "openPackageList", "com.dallezo.traveller.ui.PackagesFragment", "com.dallezo.traveller.model.Destination:java.lang.String:java.lang.String", "destination:eventOriginUri:pageName", "", "void"), 227);
    }

    /**
     * Packs the fragment, the three arguments and a join point into an OpenPackageListClosure and
     * hands it to AnalyticsDispatcher.track, which receives the TrackEvent, EventAttribute and
     * EventParam metadata declared here.
     */
    @EventAttribute(key = "label", value = "Tour")
    @TrackEvent(name = "Package List Clicked")
    public void openPackageList(@EventObject Destination destination, @EventParam(name = "event_origin_uri") String eventOriginUri, @EventParam(name = "page_fullname") String pageName) {
        try {
            JoinPoint joinPoint = Factory.makeJP(openPackageListPart, this, this, new Object[]{destination, eventOriginUri, pageName});
            AnalyticsDispatcher.aspectOf().track(new OpenPackageListClosure(new Object[]{this, destination, eventOriginUri, pageName, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows whatever the tracking advice throws without wrapping it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so a checked throwable passes through with no
        // throws clause; the RuntimeException return type only lets callers write "throw
        // sneakyThrow(...)".
        throw (T) thrown;
    }

    /**
     * Shows at most five package cards, plus a trailing view-all card when the experiment variant
     * asks for one; it reads remote config on every call, so the page count follows the current
     * variant.
     */
    static class PackagePagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<Package> packages;
        private int totalPackages;

        public PackagePagerAdapter(FragmentManager fm, ArrayList<Package> packages, int totalPackages) {
            super(fm);
            this.packages = packages;
            this.totalPackages = totalPackages;
        }

        @Override
        public Fragment getItem(int position) {
            String viewAllPkgExp = RemoteConfig.getInstance().getString("view_all_pkg_exp");
            // The card appears for "view_all_pkg_btn_card" and "view_all_pkg_card", while the
            // button uses "view_all_pkg_btn" and "view_all_pkg_btn_card", so one variant shows
            // both.
            boolean viewAllPkgCard = viewAllPkgExp.equals("view_all_pkg_btn_card") ||
                    viewAllPkgExp.equals("view_all_pkg_card");
            if (!viewAllPkgCard) {
                return PagerFragment.newInstance(packages.get(position));
            } else {
                // The page after the shown packages is the "view all" card
                int dif = 1 + (packages.size() > 5 ? 5 : packages.size());
                // The pre-decrement turns dif into min(size, 5); with 3 packages, positions 0 to 2
                // are package cards and position 3 is the view-all card.
                return position < --dif ? PagerFragment.newInstance(packages.get(position)) :
                        ViewAllClickFragment.newInstance(totalPackages);
            }

        }

        @Override
        public int getCount() {
            String viewAllPkgExp = RemoteConfig.getInstance().getString("view_all_pkg_exp");
            boolean viewAllPkgCard = viewAllPkgExp.equals("view_all_pkg_btn_card") ||
                    viewAllPkgExp.equals("view_all_pkg_card");
            // With the card: 8 packages give 6 pages and 3 packages give 4; without it: 8 give 5
            // and 3 give 3.
            return viewAllPkgCard ? packages.size() > 5 ? 5 + 1 : packages.size() + 1 : packages.size() > 5 ? 5 : packages.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager drop and recreate every page fragment
            // whenever the data set changes, instead of keeping stale cards.
            return POSITION_NONE;
        }
    }

    /**
     * The trailing "view all" page; it displays the total count and forwards its clicks to the
     * parent PackagesFragment.
     */
    public static class ViewAllClickFragment extends BaseFragment {
        private int packageCount;

        public static ViewAllClickFragment newInstance(int packageCount) {
            Bundle args = new Bundle();
            args.putInt("PACKAGE_COUNT", packageCount);
            ViewAllClickFragment viewAllClickFragment = new ViewAllClickFragment();
            viewAllClickFragment.setArguments(args);
            return viewAllClickFragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Reads the count stored by newInstance, so the fragment must be created through it.
            packageCount = getArguments().getInt("PACKAGE_COUNT");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_viewall_click, container, false);
            return view;
        }


        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Forwards the clicked view to the parent's onClick, which chooses what to do from the
            // view's id; the parent must be a PackagesFragment, or the cast fails.
            OnClickListener packageClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PackagesFragment packagesFragment = (PackagesFragment) getParentFragment();
                    packagesFragment.onClick(v);
                }
            };
            // Both the whole card and its text item forward clicks; the parent reports a TextView
            // click with its text as the clicked label.
            view.setOnClickListener(packageClickListener);
            View viewAllButton = view.findViewById(R.id.tv_view_all_item);
            viewAllButton.setOnClickListener(packageClickListener);
            ((TextView) view.findViewById(R.id.tv_package_count)).setText("Explore " + packageCount + " packages");
        }
    }

    /**
     * One package card in the pager; the package arrives wrapped in its arguments, and taps on the
     * card or its wishlist box are routed to the activity and the parent fragment.
     */
    public static class PagerFragment extends BaseFragment {

        private Package pkg;
        private OnClickListener wishlistListener;
        private OnPackageSelectedListener selectionListener;

        public static PagerFragment newInstance(Package pkg) {

            Bundle args = new Bundle();
            args.putParcelable("quote", Parcels.wrap(pkg));
            PagerFragment pagerFragment = new PagerFragment();
            pagerFragment.setArguments(args);
            return pagerFragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Unwraps the package that newInstance stored under "quote"; every later binding reads
            // this copy.
            pkg = (Package) Parcels.unwrap(getArguments().getParcelable("quote"));
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.fragment_package_slide, container, false);
            return view;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            Fragment fragment = getParentFragment();
            // Both listeners are set only under a PackagesFragment parent; in that case the
            // context must implement OnPackageSelectedListener, or the cast throws.
            if (fragment != null && fragment instanceof PackagesFragment) {
                wishlistListener = (OnClickListener) fragment;
                selectionListener = (OnPackageSelectedListener) context;
            }
        }

        private OnClickListener itemClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the package and an event origin URI built from the page name and the
                // "Package" path joined with its id.
                if (getActivity() instanceof DestinationDetailActivity) {
                    selectionListener.onPackageSelected(pkg, Autils.getEventOriginUri(getPageFullName(), "Package List/Best Selling", Autils.joinPath("Package", pkg.id), ""), getPageFullName());
                } else {
                    throw new IllegalStateException("Fragment must be part of DestinationDetailActivity");
                }
            }
        };

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // The card itself reports selection; the wishlist box below has its own listener.
            view.setOnClickListener(itemClickListener);

            // The same placeholder covers both loading and a failed load, and the image is
            // center-cropped with a fade-in.
            Glide.with(this).load(pkg.imageUrl).placeholder(R.drawable.pkg_placeholder).error(R.drawable.pkg_placeholder).centerCrop().animate(R.anim.fade_in).into((ImageView)
                    view.findViewById(R.id.iv_image));
            ((TextView) view.findViewById(R.id.tv_name)).setText(pkg.name);
            ((TextView) view.findViewById(R.id.tv_days)).setText(getResources().getQuantityString(R.plurals.number_of_days_short_no_space,
                    pkg.days, pkg.days) + "\n" + getResources().getQuantityString(R.plurals.number_of_nights_short_no_space,
                    pkg.nights, pkg.nights));
            String pkgMiniDesc = pkg.miniDesc;
            ((TextView) view.findViewById(R.id.tv_miniDesc)).setText(pkgMiniDesc);
            TextView tvthisPrice = (TextView) view.findViewById(R.id.tv_price);
            // The discounted price and the struck-through original share one currency symbol; the
            // original price is cast to int, so any fraction is dropped.
            String currencyName = UtilFunctions.getCurrencySymbol(getContext(), pkg.currency);
            tvthisPrice.setText(String.format("%s %s", currencyName, pkg.getDiscountedPrice()));
            TextView tvFromPrice = (TextView) view.findViewById(R.id.tv_from_price);
            tvFromPrice.setText(String.format("%s %s", currencyName, (int) pkg.price));
            tvFromPrice.setPaintFlags(tvFromPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // The crossed-out original price shows only when the app config exists, enables
            // package discounts and this package has a discount above zero.
            tvFromPrice.setVisibility(BaseActivity.appConfig != null && BaseActivity.appConfig.showPackageDiscount
                    && pkg.discount > 0 ? View.VISIBLE : View.GONE);
            CheckBox btnWish = (CheckBox) view.findViewById(R.id.btn_wishlist);
            btnWish.setOnClickListener(wishlistListener);
            // The parent's onClick reads the package back from this tag to know which one to add
            // or remove.
            btnWish.setTag(pkg);
            // Reflects the isWished flag that refreshPagerAdapter set from the wishlist cursor.
            btnWish.setChecked(pkg.isWished);

            ((CitiesTextView) view.findViewById(R.id.ctv_vicinity_text_view)).setText(pkg.cities == null ? null : pkg.cities.split("->"));

            ((InclusionListLayout) view.findViewById(R.id.inclusion_list_layout)).setInclusions(pkg.inclusions);
        }
    }


    /**
     * Implemented by the host activity to receive each fetched package list, even an empty or null
     * one.
     */
    public interface PackagesLoadedListener {
        void onPackagesLoaded(ArrayList<Package> response);
    }

    /**
     * The destination is wrapped under the detail activity's extra key, which onCreate reads back,
     * so the fragment must be created here.
     */
    public static PackagesFragment newInstance(Destination data, String screenName) {
        PackagesFragment fragment = new PackagesFragment();
        Bundle args = new Bundle(2);
        args.putString("e_screen_name", screenName);
        args.putParcelable(DestinationDetailActivity.destinationExtraKey, Parcels.wrap(data));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unwrapped once; the request parameters, wishlist updates and package-list launch all
        // read this field.
        destination = (Destination) Parcels.unwrap(getArguments().getParcelable(DestinationDetailActivity.destinationExtraKey));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_packages, container, false);
        // A new view hierarchy holds fresh, uninflated stubs, so the cached views from an earlier
        // hierarchy are dropped.
        emptyView = null;
        errorView = null;
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        pageIndicator = (CirclePageIndicator) view.findViewById(R.id.pager_indicator);
        viewAllButton = (TTTextView) view.findViewById(R.id.btn_view_all_package);
        viewAllButton.setOnClickListener(this);
        String viewAllPkgExp = RemoteConfig.getInstance().getString("view_all_pkg_exp");
        viewAllButton.setVisibility(viewAllPkgExp.equals("view_all_pkg_btn") ||
                viewAllPkgExp.equals("view_all_pkg_btn_card") ? View.VISIBLE : View.GONE);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_package);
        // The destination id and result type make up the catalog query used by loadPackages.
        requestParams = new QueryHashMap<>();
        requestParams.put("destination", String.valueOf(destination.id));
        requestParams.put("result_type", "package_catalog");
        cache = new CachedQuery(requestParams, 86400L);
        // Starts or reattaches loader 0, whose wishlist cursor arrives in onLoadFinished.
        getLoaderManager().initLoader(0, null, this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Allows refreshPagerAdapter to rebuild the pager again after a wishlist tap paused that.
        resumed = true;
    }

    @Override
    public void onClick(View v) {
        // Each of the three ids opens the full package list; any other id is checked for the
        // wishlist box.
        if (v.getId() == R.id.btn_view_all_package || v.getId() == R.id.iv_view_all_item_image || v.getId() == R.id.tv_view_all_item) {
            if (getActivity() instanceof DestinationDetailActivity) {
                // The button's own id reports "Button", and any other of the three ids reports
                // "Card".
                String from = v.getId() == R.id.btn_view_all_package ? "Button" : "Card";
                String clicked = null;
                // Only text views carry a label; for an image the clicked part of the URI stays
                // null.
                if (v instanceof TextView) {
                    clicked = ((TextView) v).getText().toString();
                }
                String event = Autils.getEventOriginUri(getPageFullName(), "Package List/Best Selling", from, clicked);
                // Goes through the tracked method so the click is logged before the list opens.
                openPackageList(destination, event, getPageFullName());
            } else {
                throw new IllegalStateException("Fragment must be part of DestinationDetailActivity");
            }
        } else if (v.getId() == R.id.btn_wishlist) {
            // Keeps the card the user is on in place: the wishlist change triggers no pager
            // rebuild until the next onResume.
            resumed = false;
            Package pkg = (Package) v.getTag();
            // By the time the listener runs the box has already toggled, so checked means the user
            // just added the package.
            boolean add = ((CheckBox) v).isChecked();
            String message = add ? getString(R.string.message_wish_added) : getString(R.string.message_wish_removed);
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            // The wishlist change is stored with the destination's name.
            UtilFunctions.updateWishlist(getContext(), add, pkg, destination.name);

            // Adds the label, category, origin URI and page name to the package's own attributes,
            // then sends the event as "Wishlist Added" or "Wishlist Removed".
            Map<String, Object> trackingData = pkg.getTrackableAttributes();
            trackingData.put("label", Autils.sanitize(pkg.name));
            trackingData.put("category", "WishlistType:Package");
            trackingData.put("event_origin_uri", Autils.getEventOriginUri(getPageFullName(), "Package List/Best Selling", Autils.joinPath("Package", pkg.id), ""));
            trackingData.put("page_fullname", getPageFullName());
            MAnalytics.create().setSegment(true).setCleverTap(true).trackEvent(add ? "Wishlist Added" : "Wishlist Removed", trackingData);
        }
    }


    private void showEmptyView() {
        // A stub can be inflated only once, so later calls reuse the view returned the first time.
        if (emptyView == null) {
            ViewStub emptyViewStub = (ViewStub) getView().findViewById(R.id.ll_no_packages_layout_stub);
            emptyView = emptyViewStub.inflate();
        }
    }

    private void showErrorView() {
        // The first call inflates the retry stub; later calls make it visible again after
        // loadPackages hid it.
        if (errorView == null) {
            ViewStub errorViewStub = (ViewStub) getView().findViewById(R.id.ll_retry_layout_stub);
            errorView = errorViewStub.inflate();
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
        // Set again on each call, replacing the previous listener.
        errorView.findViewById(R.id.btn_retry).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any request still running is cancelled first; if it is not cleared, loadPackages
                // returns without fetching.
                if (subscription != null) {
                    subscription.unsubscribe();
                }
                loadPackages();
            }
        });
    }

    @Override
    protected void loadPackages() {
        // Skips fetching while a request is running or once packages are loaded.
        if (subscription != null || packages.size() > 0) return;
        // Hidden with INVISIBLE so the retry layout keeps its space while the spinner shows.
        if (errorView != null) {
            errorView.setVisibility(View.INVISIBLE);
        }
        toggleProgress(true, viewPager, progressBar);
        // Requests the catalog with the same 86400 lifetime given to CachedQuery and the request
        // parameters built in onCreateView.
        subscription = NetworkService.getService().fetchCached(86400L, requestParams)
                .map(new Func1<JsonObject, DestinationDetailResponse>() {
                    @Override
                    public DestinationDetailResponse call(JsonObject jsonObject) {
                        String type = jsonObject.get("result_type").getAsString();
                        // Only a "package_catalog" result is parsed; any other type maps to null,
                        // which onSuccess treats as empty.
                        return "package_catalog".equals(type) ? new Gson().fromJson(jsonObject, DestinationDetailResponse.class) : null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseCallback);


    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling stops the callback from running after onStop, and clearing the field lets
        // loadPackages fetch again later.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is set only when the host activity implements PackagesLoadedListener;
        // otherwise load results are not reported.
        if (getActivity() instanceof PackagesLoadedListener) {
            listener = (PackagesLoadedListener) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so load results are not delivered to a detached activity.
        listener = null;
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only loader 0, a query for the id column of the wishlist package table, is known; other
        // ids give null.
        switch (id) {
            case 0:
                return new CursorLoader(getContext(), TravellerContract.WishlistPackageContract.CONTENT_URI, new String[]{"id"}, null, null, null);

            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Each new cursor, for example after the wishlist changes, rebuilds the wished-id set and
        // refreshes the cards.
        readWishedIds(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    public void readWishedIds(Loader<Cursor> loader, Cursor data) {
        // Cleared first so ids that left the wishlist stop being marked; an empty cursor leaves no
        // package wished.
        wishedIds.clear();
        if (data.moveToFirst()) {
            do {
                String id = data.getString(data.getColumnIndex("id"));
                wishedIds.add(id);
            } while (data.moveToNext());
        }
        refreshPagerAdapter();

    }

    /**
     * Marks each package by whether its id is in wishedIds, then rebuilds the pager only when it
     * is resumed and an adapter already exists.
     */
    private void refreshPagerAdapter() {
        if (packages.size() > 0) {
            for (Package aPackage : packages) {
                aPackage.isWished = wishedIds.contains(aPackage.id);
            }
        }
        if (resumed && viewPager != null && viewPager.getAdapter() != null) {
            int currentItem = viewPager.getCurrentItem();
            // A fresh adapter recreates every card, so each shows its new wishlist state.
            viewPager.setAdapter(new PackagePagerAdapter(getChildFragmentManager(), packages, totalPackages));
            // Returns to the previous page only if it is a package index; with 3 packages, page 2
            // is restored, but page 3 (the view-all card) falls back to the first page.
            if (currentItem < packages.size()) {
                viewPager.setCurrentItem(currentItem, false);
            }
        }
    }

    /**
     * Implemented by the host activity; PagerFragment calls it when a package card is tapped.
     */
    public interface OnPackageSelectedListener {
        void onPackageSelected(Package pkg, String eventOriginUri, String pageFullName);
    }
}
