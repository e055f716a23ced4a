/*
 * Shows one travel package's detail screen. It fetches the package by id and name, builds a list
 * of content models inside a gallery layout, then fetches similar packages and marks which of them
 * are wishlisted. The fetch chain starts in onStart only when no package came back from saved
 * state; its main-thread map step fills the fields and calls setView, and the later steps resolve
 * similar packages into their list model. A cursor loader over the wishlist content URI keeps a
 * set of wished ids that drives the toolbar checkbox and the similar-package flags. While the list
 * scrolls, onRecyclerScrolled weighs the in-list copy of a call-to-action against a floating top
 * or bottom frame, chosen by a server-provided flag, and shows one at a time with short scale
 * animations.
 */
package com.dallezo.traveller.ui.pkgDetail;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.HotelDetailActivity;
import com.dallezo.traveller.PackageDetailActivity;
import com.dallezo.traveller.PackageItineraryActivity;
import com.dallezo.traveller.ViewActivity;
import com.dallezo.traveller.ViewPhotosActivity;
import com.dallezo.traveller.api.retrofit2.NetworkService;
import com.dallezo.traveller.app.TravellerApplication;
import com.dallezo.traveller.model.DefaultResultViewModel;
import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.model.DestinationDetailResponse;
import com.dallezo.traveller.model.Image;
import com.dallezo.traveller.model.PackageDetail;
import com.dallezo.traveller.model.RTripInputs;
import com.dallezo.traveller.model.ResWrapper;
import com.dallezo.traveller.ui.BaseFragment;
import com.dallezo.traveller.ui.commons.JutsuPicturesAdapter;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.WishCheckBox;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.schedulers.Schedulers;

import android.databinding.DataBindingUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import unnamed.EventParam;
import unnamed.TrackEvent;
import unnamed.EventObject;
import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.PackageDetail1Binding;
import unnamed.AgentProfileStubBinding;
import unnamed.TravellerContract;
import unnamed.ContentEpoxyAdapter;
import unnamed.TitleOffsetChangeListener;
import unnamed.ExpandableTextModel;
import unnamed.PackageFaqsModel;
import unnamed.PackageItineraryModel;
import unnamed.BottomStickyModel;
import unnamed.TopStickyModel;
import unnamed.TestimonialsModel;
import unnamed.SimilarPackagesModel;
import org.parceler.Parcels;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

/**
 * Acts as its own cursor loader callback for the wishlist, its own click listener for every view
 * that is handed `this`, and the title-offset listener for the highlights model, so most
 * interaction flows through methods on this instance.
 */
public class PackageDetail1Fragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, TitleOffsetChangeListener {

    /**
     * Both are read from the arguments in onCreate and sent together to the detail request;
     * packageId is also the key looked up in the wishlist id set.
     */
    private String packageName;
    private String packageId;
    /**
     * Null until the request returns or saved state restores it; load, save and error paths test
     * it, while onClick and the photo listener read it directly and so expect a loaded package.
     */
    private PackageDetail packageDetail;

    private PackageDetail1Binding binding;

    private ContentEpoxyAdapter epoxyAdapter;

    /**
     * Kept as fields so the similar-packages result and wishlist refreshes can update the model
     * already in the adapter instead of rebuilding the list.
     */
    private SimilarPackagesModel similarPackagesModel;
    private TestimonialsModel testimonialsModel;

    private View loadingView;
    /**
     * Set by the stub's inflate listener, so it stays null until the error view is first inflated.
     */
    private AgentProfileStubBinding errorStubBinding;

    private CheckBox wishCheckBox;

    /**
     * Held so onStop can unsubscribe the whole detail chain.
     */
    private Subscription detailSubscription;

    /**
     * setView creates only the one matching pdpToShow; the other stays null, which is why each
     * sticky path checks its own model.
     */
    private TopStickyModel topStickyModel;
    private BottomStickyModel bottomStickyModel;
    /**
     * Whether the floating frame is shown; saved and restored so a hidden state returns after
     * rotation.
     */
    private boolean stickyVisible = true;
    /**
     * While true, onRecyclerScrolled skips the sticky logic so the expanded gallery is left alone.
     */
    private boolean galleryOpen = false;
    /**
     * Reference global position of the floating call-to-action; a top of 0 means not yet measured,
     * and only the top is saved and restored.
     */
    private Rect stickyRect = new Rect();

    /**
     * Two density-independent pixels converted to pixels, handed to the toolbar computation on
     * each scroll.
     */
    private float dpOffset;

    /**
     * True picks the top sticky frame and model, false the bottom button; set from the
     * server-provided list in onCreateView.
     */
    private boolean pdpToShow = false;
    /**
     * Copied from the package so the first destination can label screens, leads and tracking.
     */
    private List<Destination> destinations;
    private ArrayList<com.dallezo.traveller.model.Package> similarPackages = new ArrayList<>(1);
    /**
     * Ids of all wishlisted packages from the last cursor load; cleared and refilled on every
     * load.
     */
    private Set<String> wishedPackageIds = new HashSet<>();

    /**
     * Loader id used by both initLoader and the switch in onCreateLoader.
     */
    private static final int WISHLIST_STUFF_LOADER = 0;


    /**
     * The arguments should carry the package id under "id" and the name under "arg_package_name",
     * which onCreate reads back.
     */
    public static Fragment newInstance(Bundle args) {
        PackageDetail1Fragment fragment = new PackageDetail1Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageFullName(Autils.pageFullName("Package Page"));
        setHasOptionsMenu(true);
        final Bundle arguments = getArguments();
        packageName = arguments.getString("arg_package_name");
        packageId = arguments.getString("id");
        // Restores the loaded package, similar packages and the sticky and toolbar measurements,
        // so onStart skips the network fetch when a package came back.
        if (savedInstanceState != null) {
            packageDetail = Parcels.unwrap(savedInstanceState.getParcelable("arg_package"));
            if(packageDetail != null)
                destinations = packageDetail.destinations;
            similarPackages = Parcels.unwrap(savedInstanceState.getParcelable("similar_pkg"));
            stickyVisible = savedInstanceState.getBoolean("BtnStickyVisibility");
            stickyRect.top = savedInstanceState.getInt("BtnStickyRectTop");
            toolbarOffsetTitle = savedInstanceState.getInt("ToolbarOffsetTitle");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Similar packages are written only when a package is loaded; the sticky flag and offsets
        // are written in every case.
        if (packageDetail != null) {
            outState.putParcelable("arg_package", Parcels.wrap(packageDetail));
            outState.putParcelable("similar_pkg", Parcels.wrap(similarPackages));
        }
        outState.putBoolean("BtnStickyVisibility", stickyVisible);
        outState.putInt("BtnStickyRectTop", stickyRect.top);
        outState.putInt("ToolbarOffsetTitle", toolbarOffsetTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, 2131427532, container, false);
        loadingView = binding.loadingView;
        // Scans the shared call-to-action config for entries whose screen name is "pdp"; with no
        // break the last match decides which sticky frame shows, and with no match both frames
        // keep their layout defaults and pdpToShow stays false.
        if(BaseActivity.noResultCta!=null) {
            for (DefaultResultViewModel.DefaultResultModel dlm : BaseActivity.noResultCta.data) {
                if ("pdp".equalsIgnoreCase(dlm.screenName)) {
                    if(dlm.toShow){
                        pdpToShow = true;
                        binding.topStickyFrame.setVisibility(View.VISIBLE);
                        binding.bottomStickyFrame.setVisibility(View.GONE);
                    }
                    else{
                        pdpToShow = false;
                        binding.topStickyFrame.setVisibility(View.GONE);
                        binding.bottomStickyFrame.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        dpOffset = UtilFunctions.dpToPx(getContext(), 2);

        binding.galleryLayout.setOnGalleryOpenClickListener(onGalleryOpenListener);
        binding.galleryLayout.setOnGalleryCloseClickListener(onGalleryCloseListener);
        binding.galleryLayout.setToolbarNavigationIcon(2131231211);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        };
        binding.galleryLayout.setToolbarNavigationOnClickListener(onClickListener);


        // Measures the floating sticky once, just before the first draw, when its position is
        // known; a restored non-zero top is kept instead of remeasured.
        ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed on the first call so the reference is taken only once.
                binding.topStickyLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                if (stickyRect.top == 0) {
                    if(pdpToShow)
                        binding.topStickyLayout.getGlobalVisibleRect(stickyRect);
                    else
                        binding.bottomStickyButton.getGlobalVisibleRect(stickyRect);
                }
                return true;
            }
        };

        binding.topStickyLayout.getViewTreeObserver().addOnPreDrawListener(onPreDrawListener);

        // Every scroll of the gallery's content list feeds the toolbar and sticky logic in
        // onRecyclerScrolled.
        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                onRecyclerScrolled(recyclerView, dy);
            }
        };

        binding.galleryLayout.setCustomRecyclerScrollListener(onScrollListener);


        // Captures the error view's binding as soon as the stub inflates; showErrorState uses that
        // binding right after calling inflate, which dispatches this listener synchronously.
        binding.errorStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub viewStub, View view) {
                errorStubBinding = DataBindingUtil.bind(view);
            }
        });

        // Both sticky variants and the contact and enquiry views route through this fragment's
        // onClick.
        binding.bottomStickyButton.setOnClickListener(this);
        binding.contactView.setOnClickListener(this);
        binding.enquiryView.setOnClickListener(this);
        // With a restored package the list is built at once instead of waiting for a request.
        if (packageDetail != null) {
            setPageFullName(Autils.buildPageFullName("Package Page", packageDetail.heading));
            setView(binding.getRoot(), packageDetail, eventOriginUri, Autils
                    .buildPageFullName("Package Page", packageDetail.heading));
        }
        // Restores the hidden sticky state after a configuration change
        ViewTreeObserver.OnPreDrawListener vtoListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                // Removed first so the restore runs only on the first draw.
                binding.galleryLayout.removeCustomRecyclerPreDrawListener(this);

                // Applies only to a restored hidden state; the in-list copy is shrunk to match how
                // it looked when the frame was hidden.
                if (savedInstanceState != null && !stickyVisible) {
                    if(pdpToShow) {
                        binding.topStickyFrame.setVisibility(View.INVISIBLE);
                        if (topStickyModel != null && topStickyModel.getStickyLayout() != null)
                            animateLayoutPress(topStickyModel.getStickyLayout());
                    }
                    else {
                        binding.bottomStickyFrame.setVisibility(View.INVISIBLE);
                        if (bottomStickyModel != null && bottomStickyModel.getStickyButton() != null)
                            animateButtonPress(bottomStickyModel.getStickyButton());
                    }
                }

                // Returning false cancels this draw pass, so the first visible frame already shows
                // the restored visibility.
                return false;
            }
        };
        binding.galleryLayout.setCustomRecyclerPreDrawListener(vtoListener);


        return binding.getRoot();
    }

    /**
     * Running sum of dy since the view was created; the direction test itself depends only on the
     * sign of dy.
     */
    int scrolledTotal = 0;
    /**
     * Toolbar state returned by the gallery layout on each scroll and handed back the next time;
     * -1 before the first scroll.
     */
    int toolbarState = -1;

    /**
     * Runs on every scroll: refreshes the toolbar title and colour, then decides whether the
     * floating sticky should hide or reappear by comparing where the in-list sticky model sits
     * against stickyRect.
     */
    public void onRecyclerScrolled(RecyclerView recyclerView, int dy) {
        //get the Y position of the recyclerview's content
        int scrolledY = recyclerView.computeVerticalScrollOffset();

        // Title and subtitle are set on every scroll once the package is loaded.
        if (packageDetail != null) {
            binding.galleryLayout.setToolbarTitle(packageDetail.heading);
            binding.galleryLayout.setToolbarSubTitle(buildDurationText(packageDetail));
        }

        toolbarState = binding.galleryLayout.computeWithToolbar(toolbarOffsetTitle, scrolledY, toolbarState, dpOffset, ContextCompat.getColor(getContext(), 2131099885), -1);

        // Nothing more to do until the active sticky model has bound its view, or while the
        // gallery is open.
        if (pdpToShow) {
            if (topStickyModel == null || topStickyModel.getStickyLayout() == null || galleryOpen)
                return;
        }
        else{
            if (bottomStickyModel == null || bottomStickyModel.getStickyButton() == null || galleryOpen)
                return;
        }

        // First and last positions of visible views
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePos = layoutManager.findLastVisibleItemPosition();

        // Temporary to store the global position of the view from it's last scroll position
        int previousTop = visibleRect.top;

        int modelPosition;

        // Global position of the sticky view and its position in the adapter
        if (pdpToShow) {
            // Fills visibleRect with the in-list copy's on-screen rectangle; a top of 0 is treated
            // below as the copy being off screen, and then its adapter position tells whether it
            // lies above or below the visible range.
            topStickyModel.getStickyLayout().getGlobalVisibleRect(visibleRect);
            modelPosition = epoxyAdapter.getModelPosition(topStickyModel);
        }
        else{
            bottomStickyModel.getStickyButton().getGlobalVisibleRect(visibleRect);
            modelPosition = epoxyAdapter.getModelPosition(bottomStickyModel);
        }

        // The test reduces to dy > 0, content moving up.
        if (scrolledTotal < scrolledTotal + dy) { // swiping up

            if (pdpToShow) {
                // Example: with stickyRect.top 1700, an in-list copy at top 1650 has risen above
                // the floating one, so the frame hides and the copy shrinks to 0.91 width; an
                // off-screen copy at position 7 with last visible item 9 also hides it.
                if ((visibleRect.top != 0 && visibleRect.top < stickyRect.top) ||
                        (visibleRect.top == 0 && modelPosition < lastVisiblePos)) { //button disappears

                    // The visibility check stops the hide and shrink from replaying on every later
                    // scroll event.
                    if (binding.topStickyFrame.getVisibility() != View.INVISIBLE) {
                        binding.topStickyFrame.setVisibility(View.INVISIBLE);
                        stickyVisible = false;
                        animateLayoutPress(topStickyModel.getStickyLayout());
                    }
                }
            }
            else{
                if ((visibleRect.top != 0 && visibleRect.top < stickyRect.top) ||
                        (visibleRect.top == 0 && modelPosition < lastVisiblePos)) { //button disappears

                    if (binding.bottomStickyFrame.getVisibility() != View.INVISIBLE) {
                        binding.bottomStickyFrame.setVisibility(View.INVISIBLE);
                        stickyVisible = false;
                        animateButtonPress(bottomStickyModel.getStickyButton());
                    }
                }
            }
        } else { //swiping down, button appears

            if (pdpToShow) {
                // Mirror of the hide test: the copy has moved below the reference, or is off
                // screen at a position after the first visible item.
                if ((visibleRect.top != 0 && visibleRect.top > stickyRect.top) ||
                        (visibleRect.top == 0 && modelPosition > firstVisiblePos)) { //button appears

                    if (binding.topStickyFrame.getVisibility() != View.VISIBLE) {
                        animateLayoutRelease(topStickyModel.getStickyLayout());
                    }
                }
            }
            else{
                if ((visibleRect.top != 0 && visibleRect.top > stickyRect.top) ||
                        (visibleRect.top == 0 && modelPosition > firstVisiblePos)) { //button appears

                    if (binding.bottomStickyFrame.getVisibility() != View.VISIBLE) {
                        animateButtonRelease(bottomStickyModel.getStickyButton());
                    }
                }
            }
        }
        scrolledTotal += dy;
    }

    /**
     * Shrinks a button to 91% of its width over 150 ms, the pressed look used when the floating
     * copy hides.
     */
    private void animateButtonPress(Button btn_press) {
        ObjectAnimator translationAnimation = ObjectAnimator.ofFloat(btn_press, "scaleX", 1.0F, 0.91F);
        translationAnimation.setInterpolator(new LinearInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationAnimation);
        animatorSet.setDuration(150L);
        animatorSet.start();
    }


    /**
     * Same shrink as animateButtonPress, for the top sticky layout.
     */
    private void animateLayoutPress(LinearLayout layout_press) {
        // Pressing the button
        ObjectAnimator translationAnimation = ObjectAnimator.ofFloat(layout_press, "scaleX", 1.0F, 0.91F);
        translationAnimation.setInterpolator(new LinearInterpolator());


        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationAnimation);
        animatorSet.setDuration(150L);
        animatorSet.start();
    }

    /**
     * Animates the given button and the button on the binding back to full width over 150 ms, then
     * shows the frame and marks the sticky visible.
     */
    private void animateButtonRelease(Button btn_press) {
        ObjectAnimator translationAnimation = ObjectAnimator.ofFloat(btn_press, "scaleX", 0.91F, 1.0F);
        translationAnimation.setInterpolator(new LinearInterpolator());

        ObjectAnimator translationAnimation2 = ObjectAnimator.ofFloat(binding.bottomStickyButton, "scaleX", 0.91F, 1.0F);
        translationAnimation2.setInterpolator(new LinearInterpolator());

        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.playTogether(translationAnimation, translationAnimation2);
        animatorSet2.setDuration(150L);
        animatorSet2.start();

        // The frame is shown at once while the scale runs, so the floating button visibly grows
        // back.
        binding.bottomStickyFrame.setVisibility(View.VISIBLE);
        stickyVisible = true;

    }

    /**
     * Top-sticky counterpart of animateButtonRelease: the in-list layout and the floating
     * topStickyLayout scale from 0.91 to 1.0 together, then the top frame is shown.
     */
    private void animateLayoutRelease(LinearLayout layout_press) {
        ObjectAnimator translationAnimation = ObjectAnimator.ofFloat(layout_press, "scaleX", 0.91F, 1.0F);
        translationAnimation.setInterpolator(new LinearInterpolator());

        ObjectAnimator translationAnimation2 = ObjectAnimator.ofFloat(binding.topStickyLayout, "scaleX", 0.91F, 1.0F);
        translationAnimation2.setInterpolator(new LinearInterpolator());

        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.playTogether(translationAnimation, translationAnimation2);
        animatorSet2.setDuration(150L);
        animatorSet2.start();

        binding.topStickyFrame.setVisibility(View.VISIBLE);
        stickyVisible = true;

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the activity, so the gallery's toolbar becomes the action bar only once the
        // activity exists.
        binding.galleryLayout.setSupportActionBar(getActivity());
    }


    /**
     * Builds the wishlist checkbox as the action view of a hidden menu item, then starts the
     * wishlist loader here because its result writes to this checkbox.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(2131492869, menu);
        MenuItem wishMenuItem = menu.findItem(2131296322);
        // Created with the application context and wired to this fragment's onClick.
        wishCheckBox = new WishCheckBox(TravellerApplication.getInstance());
        wishCheckBox.setId(2131297981);
        wishCheckBox.setOnClickListener(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        wishCheckBox.setLayoutParams(params);
        wishCheckBox.setButtonDrawable(2131231445);
        wishCheckBox.setBackgroundResource(android.R.color.transparent);
        wishMenuItem.setActionView(wishCheckBox);
        wishMenuItem.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
        // initLoader reuses an existing loader with the same id, so recreating the menu does not
        // start a second query.
        getLoaderManager().initLoader(WISHLIST_STUFF_LOADER, null, this);
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Returns true for the two handled items even when sharing is skipped because no package
        // is loaded.
        boolean handled = true;
        switch (item.getItemId()) {
            case 2131296318:
                if (packageDetail == null)
                    break;
                // Shares the package's share URL as plain text, then records the share through the
                // annotated method.
                UtilFunctions.shareText(getActivity(), String.format("Check out this package from Dallezo - %s", packageDetail.shareUrl));
                onPackageSharedClicked(packageDetail, Autils.buildEventOriginUri(getPageFullName(), "Global Menu", Autils.joinWithSlash("Package", packageId), ""), getPageFullName());
                break;
            case 2131296322:
                break;
            default:
                handled = false;
        }
        return handled;
    }


    /**
     * Empty body; the annotations name the event and mark which arguments carry its object and
     * parameters.
     */
    @TrackEvent(value = "Package Share Clicked", priority = 100)
    private void onPackageSharedClicked(@EventObject PackageDetail aPackage, @EventParam(name = "event_origin_uri") String eventOriginUri,
                                        @EventParam(name = "page_fullname") String pageName) {
    }

    /**
     * Guard for firstDestinationName, which reads index 0 without a check of its own.
     */
    private boolean hasDestinations() {
        return destinations != null && destinations.size() > 0;
    }

    private String firstDestinationName() {
        return destinations.get(0).getName();
    }

    /**
     * Builds the list models in display order: highlights, overview, hotels, itinerary,
     * inclusions, exclusions, FAQs, testimonials, the chosen sticky, then similar packages; each
     * call creates a fresh adapter and fresh models.
     */
    @TrackEvent(value = "Package Viewed", priority = 100)
    private void setView(View root, @EventObject PackageDetail aPackage, @EventParam(name = "event_origin_uri") String eventOriginUri,
                         @EventParam(name = "page_fullname") String pageName) {
        if (root != null) {
            epoxyAdapter = new ContentEpoxyAdapter();
            epoxyAdapter.enableDiffing();

            List epoxyModels = new ArrayList<>();
            epoxyModels.add(new PackageHighlightsModel_()
                    .setPackageDetail(packageDetail)
                    .setTitleOffsetChangeListener(this));

            // Optional sections are added only when they have content, so adapter positions of
            // later models shift from package to package.
            if (!TextUtils.isEmpty(aPackage.overview))
                epoxyModels.add(new ExpandableTextModel()
                        .setTitle(getString(2131755575))
                        .setText(aPackage.overview)
                        .setExpanded(true));

            if (packageDetail.hotels != null && packageDetail.hotels.size() > 0) {
                epoxyModels.add(new PackageHotelsModel_()
                        .setPackageDetail(packageDetail)
                        .setHotelClickListener(this)
                );
            }

            epoxyModels.add(new PackageItineraryModel()
                    .setTripDays(packageDetail.tripDays)
                    .setClickListener(this)
                    );

            // Joins the inclusion text into lines, each prefixed with a bullet; an empty result
            // drops the section, and exclusions below work the same way.
            String displayTableT1List = UtilFunctions.buildDisplayName(aPackage.inclusionText, "• ", "\n");
            if (!TextUtils.isEmpty(displayTableT1List))
                epoxyModels.add(new ExpandableTextModel()
                        .setTitle(getString(2131755613))
                        .setText(displayTableT1List)
                        .setExpanded(false));

            String displayTableT2List = UtilFunctions.buildDisplayName(aPackage.exclusionText, "• ", "\n");
            if (!TextUtils.isEmpty(displayTableT2List))
                epoxyModels.add(new ExpandableTextModel()
                        .setTitle(getString(2131755612))
                        .setText(displayTableT2List)
                        .setExpanded(false));

            epoxyModels.add(new PackageFaqsModel()
                    .setPackageDetail(packageDetail)
                    .setHotelClickListener(this)
                    );

            testimonialsModel = new TestimonialsModel();
            testimonialsModel.setTestimonials(packageDetail.testimonials);
            epoxyModels.add(testimonialsModel);

            // Only the sticky matching pdpToShow joins the list; onRecyclerScrolled looks up this
            // same instance's adapter position.
            if (pdpToShow) {
                topStickyModel = new TopStickyModel()
                    .setClickListener(this);
                epoxyModels.add(topStickyModel);
            }
            else {
                bottomStickyModel = new BottomStickyModel()
                        .setClickListener(this);
                epoxyModels.add(bottomStickyModel);
            }

            // Starts with the similar packages on hand, empty on a fresh load or restored after
            // rotation; handleSimilarPackages replaces them later.
            similarPackagesModel = new SimilarPackagesModel()
                    .setPackages(similarPackages)
                    .setClickListener(this);
            epoxyModels.add(similarPackagesModel);

            epoxyAdapter.addModels(epoxyModels);

            String subtitle = buildDurationText(aPackage);
            binding.galleryLayout.setContentEpoxyAdapter(epoxyAdapter, subtitle, 2131231163);
            // With no slider pictures the gallery shows its empty view instead of an image
            // adapter.
            if (packageDetail.sliderPic.size() == 0) {
                binding.galleryLayout.showImagesEmptyView();
            } else {
                binding.galleryLayout.setImagesRecyclerAdapter(new JutsuPicturesAdapter(getContext(), photoClickListener, packageDetail.sliderPic));
            }

        }
    }

    /**
     * Joins two plural strings for days and nights with " & "; for a 5-day, 4-night package the
     * quantity 5 selects the days form and 4 selects the nights form.
     */
    private String buildDurationText(PackageDetail details) {
        String durationText = "";
        durationText += getResources().getQuantityString(2131623941, details.days, details.days);
        durationText += " & ";
        durationText += getResources().getQuantityString(2131623943, details.nights, details.nights);
        return durationText;
    }



    /**
     * Shows progress, hides any earlier error, then runs one chain: fetch the detail, build the
     * screen, fetch similar packages, parse them and deliver them on the main thread.
     */
    private void loadPackageDetail() {
        showProgress(true, null, loadingView);
        if (errorStubBinding != null)
            errorStubBinding.errorContainer.setVisibility(View.GONE);

        // The request is subscribed on the io scheduler; observeOn moves the following map step to
        // the main thread so it can touch views.
        detailSubscription = NetworkService.getService()
                .getPackageDetail(packageId, packageName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<ResWrapper<PackageDetail.PackageDetailWrapper>, PackageDetail>() {
                    @Override
                    public PackageDetail call(ResWrapper<PackageDetail.PackageDetailWrapper> packageDetailWrapperResWrapper) {
                        // Copies the FAQs and testimonials from the wrapper into the package so
                        // the models and saved state see them together.
                        packageDetail = packageDetailWrapperResWrapper.data.packageDetail;
                        packageDetail.faqs = packageDetailWrapperResWrapper.data.faqs;
                        packageDetail.testimonials = packageDetailWrapperResWrapper.data.testimonials;

                        // Progress is hidden here rather than in the final callback, so the page
                        // appears before similar packages arrive.
                        showProgress(false, null, loadingView);
                        destinations = packageDetail.destinations;
                        setPageFullName(Autils.buildPageFullName("Package Page", packageDetail.heading));
                        setView(binding.getRoot(), packageDetail, eventOriginUri, Autils.buildPageFullName("Package Page", packageDetail.heading));
                        return packageDetail;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())

                .flatMap(new Func1<PackageDetail, Observable<JsonObject>>() {
                    @Override
                    public Observable<JsonObject> call(final PackageDetail packageDetail) {
                        // Runs on io after the screen is built; the second request is keyed on the
                        // loaded package's id.
                        return NetworkService.getService()
                                .getSimilarPackages(86400L, packageDetail.id);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())

                .flatMap(new Func1<JsonObject, Observable<DestinationDetailResponse>>() {
                    @Override
                    public Observable<DestinationDetailResponse> call(JsonObject jsonObject) {
                        // Reads result_type only when the key is present and not JSON null.
                        String resultType = jsonObject.has("result_type") && !jsonObject.get("result_type").isJsonNull()
                                ? jsonObject.get("result_type").getAsString() : null;
                        DestinationDetailResponse response = null;
                        if (resultType != null) {
                            // Only the similar_seo_packages type is parsed; any other or missing
                            // type emits null, which handleSimilarPackages ignores.
                            if ("similar_seo_packages".equals(resultType)) {
                                Gson gson = new Gson();
                                response = gson.fromJson(jsonObject, DestinationDetailResponse.class);
                            }
                        }
                        return Observable.just(response);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiCallback<DestinationDetailResponse>() {
                    @Override
                    protected void onSuccess(DestinationDetailResponse destinationDetailResponse) {
                        handleSimilarPackages(destinationDetailResponse);
                    }

                    @Override
                    protected void onError(ApiError err) {
                        // A failure anywhere in the chain shows the error state only when no
                        // package loaded; a failed similar-packages step leaves the built page as
                        // it is.
                        super.onError(err);
                        if (packageDetail == null)
                            showErrorState();
                    }

                    // Swaps in a non-empty similar list, redraws its model, then reapplies
                    // wishlist flags.
                    protected void handleSimilarPackages(DestinationDetailResponse response) {
                        super.onSuccess(response);
                        if (response != null && response.packageList != null && response.packageList.size() > 0) {
                            similarPackages = response.packageList;
                            similarPackagesModel.setPackages(similarPackages);
                            epoxyAdapter.notifyModelChanged(similarPackagesModel);
                            refreshSimilarPackages();
                        }
                    }
                });
    }


    @Override
    public void onStart() {
        super.onStart();
        // Loads only when nothing was restored, so coming back from a stop with a loaded package
        // does not refetch.
        if (packageDetail == null) {
            loadPackageDetail();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Example: with no destinations and packageId 42 the tracked path is "PackageDetail//42".
        String destinationName = hasDestinations() ? firstDestinationName() : "";
        trackScreen("PackageDetail", new String[]{String.valueOf(packageId)}, "PackageDetail/" + destinationName + "/" + packageId);
    }


    @Override
    public void onStop() {
        super.onStop();
        // Unsubscribing drops any request still in flight; if the detail had not arrived,
        // packageDetail is still null and onStart loads again.
        cleanUp();
        if (detailSubscription != null)
            detailSubscription.unsubscribe();
    }

    @Override
    public void onClick(View view) {
        // Single dispatcher for every view given this listener; the view id chooses the action and
        // tags on the view carry its data.
        switch (view.getId()) {
            case 2131296466:
            case 2131296509:
            case 2131296510: {
                // Lead form: builds funnel properties with the package id and opens the
                // request-creation screen; needs a loaded package and a PackageDetailActivity
                // host.
                String eventOrigin = Autils.buildEventOriginUri(getPageFullName(), "", Autils.joinWithSlash("Package", String.valueOf(packageDetail.id)), getString(2131755664));
                Map<String, Object> segmentProp = Autils.logLeadFunnel(Autils.firstDestinationLabel(destinations), getPageFullName(), eventOrigin, "", 0);
                segmentProp.put("package_id", packageDetail.id);
                Intent intent = UtilFunctions.getRequestCreationIntent(getContext());
                intent.putExtra("arg_destination", Parcels.wrap(destinations));
                intent.putExtra("arg_package", Parcels.wrap(new RTripInputs(packageDetail)));
                intent.putExtra("is_creating_new", true);
                intent.putExtra("ARG_SEGMENT_PROP", Parcels.wrap(segmentProp));
                intent.putExtra("arg_form_filledon_url", ((PackageDetailActivity) getActivity()).getPageUrl());
                startActivityWithOrigin(intent, eventOrigin);
            }
            break;

            case 2131296571: {
                // Opens the FAQ list through the shared ViewActivity with a fixed fragment type,
                // passing the package's FAQs and the first destination name.
                Intent intent = new Intent(getActivity(), ViewActivity.class);
                intent.putExtra("fragment_type", 15);
                intent.putExtra("destination_name", hasDestinations() ? firstDestinationName() : "");
                intent.putExtra("arg_package_name", packageName);
                intent.putExtra("ARG_PKG_FAQ", Parcels.wrap(packageDetail.faqs));
                // A heading title is sent only when the package has a heading.
                if (packageDetail.heading != null) {
                    intent.putExtra("heading_view", "FAQs for " + packageDetail.heading);
                }
                startActivity(intent);
            }
            break;

            case 2131297301: {
                // The tapped card's tag holds the similar Package to open.
                openPackageDetail(new Intent(getActivity(), PackageDetailActivity.class), (com.dallezo.traveller.model.Package) view.getTag(), Autils.buildEventOriginUri(getPageFullName(), "Similar Packages List", "", ""), getPageFullName());
            }
            break;

            case 2131297403:
            case 2131297733: {
                // The tag holds the selected itinerary index, opened in the itinerary screen
                // together with the full package.
                int tag = (int) view.getTag();
                Intent intent = new Intent(getContext(), PackageItineraryActivity.class);
                intent.putExtra("package", Parcels.wrap(packageDetail));
                intent.putExtra("ARG_SELECTED_INDEX", tag);
                intent.putExtra("destination_name", hasDestinations() ? firstDestinationName() : "");
                final String eventOriginUri = Autils.buildEventOriginUri(getPageFullName(), "Abstract Itineary", Autils.joinWithSlash("Package", packageId), "");
                startActivityWithOrigin(intent, eventOriginUri);
            }
            break;

            case 2131296949: {
                int hotel_index = (int) view.getTag(2131296858);
                // The hotel comes from the view's tag and is opened in the hotel detail screen
                // with the package's destination name.
                PackageDetail.Hotel hotelDetail = (PackageDetail.Hotel) view.getTag();
                Intent mapIntent = new Intent(view.getContext(), HotelDetailActivity.class);
                mapIntent.putExtra("HotelObject", Parcels.wrap(hotelDetail));
                mapIntent.putExtra("destination_name", packageDetail.destinationName);
                view.getContext().startActivity(mapIntent);
            }
            break;

            case 2131296459:
            case 2131296507: {
                // Records the call, then dials the customer care number of the first "pdp" config
                // entry; a failure to start the dialer shows a toast instead.
                String eventOrigin = Autils.buildEventOriginUri(getPageFullName(), "", "", getResources().getString(2131755100));
                onCallInitiated(eventOrigin, getPageFullName());

                try {
                    if (BaseActivity.noResultCta != null && BaseActivity.noResultCta.data != null)
                        for (DefaultResultViewModel.DefaultResultModel dlm : BaseActivity.noResultCta.data) {
                            if ("pdp".equalsIgnoreCase(dlm.screenName)) {
                                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dlm.custCareNum)));
                                break;
                            }
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), 2131755436, Toast.LENGTH_SHORT).show();
                }
            }
            break;

            case 2131297982: {
                // Wishlist toggle on a similar package card: the checkbox's new checked state
                // chooses the toast and is passed to updatePackageRecord with the package's first
                // destination name.
                final com.dallezo.traveller.model.Package aPackage = (com.dallezo.traveller.model.Package) view.getTag();
                CheckBox checkBox = (CheckBox) view;
                Toast.makeText(getContext(), checkBox.isChecked() ? getString(2131755057) : getString(2131755537), Toast.LENGTH_SHORT).show();
                UtilFunctions.updatePackageRecord(getContext(), checkBox.isChecked(), aPackage, aPackage.destinations.get(0).name);
            }
            break;

        }

    }

    @TrackEvent(value = "Package Clicked", priority = 100)
    private void openPackageDetail(Intent intent, @EventObject com.dallezo.traveller.model.Package aPackage,
                                   @EventParam(name = "event_origin_uri") String eventOriginUri,
                                   @EventParam(name = "page_fullname") String pageName) {
        // Passes the package's set URL and id under the keys onCreate reads, so a new instance of
        // this screen opens for that package.
        intent.putExtra("arg_package_name", aPackage.setUrl);
        intent.putExtra("id", aPackage.id);
        intent.putExtra("arg_destination", Parcels.wrap(aPackage.destinations));
        startActivityWithOrigin(intent, eventOriginUri);
    }

    /**
     * Reused on every scroll to hold the in-list sticky's global rectangle.
     */
    final Rect visibleRect = new Rect();

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only the wishlist id is served; any other id gets null.
        switch (id) {
            case WISHLIST_STUFF_LOADER: {
                // Queries only the id column of the wishlisted packages.
                return new CursorLoader(getContext(),
                        TravellerContract.WishlistPackageContract.CONTENT_URI
                        , new String[]{"id"}
                        , null, null, null);
            }
        }
        return null;
    }

    /**
     * Rebuilds the id set from the cursor, ticks the toolbar checkbox when this package is among
     * them and reflags similar packages; an empty cursor leaves every flag false.
     */
    public void onWishlistLoaded(Loader<Cursor> loader, Cursor cursor) {
        wishedPackageIds.clear();
        if (cursor.moveToFirst()) {
            do {
                final String id = cursor.getString(cursor.getColumnIndex("id"));
                wishedPackageIds.add(id);
            } while (cursor.moveToNext());
        }
        wishCheckBox.setChecked(wishedPackageIds.contains(packageId));
        refreshSimilarPackages();
    }

    /**
     * Marks each similar package as wished or not from the current id set, then pushes the list
     * back into its model and redraws it.
     */
    private void refreshSimilarPackages() {
        if (similarPackages != null && similarPackages.size() > 0) {
            for (final com.dallezo.traveller.model.Package aPackage :
                    similarPackages) {
                aPackage.isWished = wishedPackageIds.contains(aPackage.id);
            }
            similarPackagesModel.setPackages(similarPackages);
            similarPackagesModel.refreshPackages();
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        onWishlistLoaded(loader, cursor);
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Acts only while the view exists; inflating the stub sets errorStubBinding through the
     * inflate listener before the retry button is wired.
     */
    private void showErrorState() {
        if (getView() != null) {
            if (errorStubBinding == null)
                inflateErrorStub();
            else
                errorStubBinding.errorContainer.setVisibility(View.VISIBLE);
            showProgress(false, null, loadingView);
            errorStubBinding
                    .errorContainer
                    .findViewById(2131296828)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Retry reruns the whole chain, including the progress and error
                            // reset.
                            loadPackageDetail();
                        }
                    });
        }
    }

    public void inflateErrorStub() {
        // Inflates at most once; on later errors showErrorState just makes the existing container
        // visible.
        if (!binding.errorStub.isInflated()) {
            binding.errorStub.getViewStub().inflate();
            errorStubBinding.errorContainer.setBackgroundResource(2131099933);
        }
    }

    /**
     * Opens the full-screen viewer with every slider picture, starting at the index stored in the
     * tapped view's tag.
     */
    private View.OnClickListener photoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            List<Image> imageList = new ArrayList<>();
            for (PackageDetail.Picture pictureItem : packageDetail.sliderPic) {
                com.dallezo.traveller.model.Image image = new com.dallezo.traveller.model.Image(pictureItem.pictureDetails.picture, "");
                imageList.add(image);
            }
            Intent intent = new Intent(getContext(), ViewPhotosActivity.class);
            intent.putExtra("i am the parcel", Parcels.wrap(imageList));
            intent.putExtra("imagePosition", (int) (v.getTag(2131297961)));
            intent.putExtra("destination_name", packageDetail.destinationName);
            intent.putExtra("Orientation", true);
            startActivity(intent);
        }
    };

    public boolean isGalleryExpanded() {
        return this.binding.galleryLayout.collapseGalleryIfOpen();
    }

    /**
     * Hides the floating sticky and sets galleryOpen so scrolling leaves it hidden while the
     * gallery is expanded.
     */
    private View.OnClickListener onGalleryOpenListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(pdpToShow)
                binding.topStickyFrame.setVisibility(View.INVISIBLE);
            else
                binding.bottomStickyFrame.setVisibility(View.INVISIBLE);
            stickyVisible = false;
            galleryOpen = true;
        }
    };


    /**
     * Reverses the open listener: shows the active floating sticky again and resumes scroll
     * handling.
     */
    private View.OnClickListener onGalleryCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(pdpToShow)
                binding.topStickyFrame.setVisibility(View.VISIBLE);
            else
                binding.bottomStickyFrame.setVisibility(View.VISIBLE);
            stickyVisible = true;
            galleryOpen = false;
        }
    };


    /**
     * Toolbar title offset reported by the highlights model, saved across rotation and passed to
     * the toolbar on each scroll.
     */
    private int toolbarOffsetTitle;

    /**
     * Keeps only positive offsets: ints[1] of 400 with a 168-pixel toolbar stores 232, while 100
     * leaves the previous value.
     */
    @Override
    public void onOffsetChanged(int[] ints) {
        int temp = ints[1] - binding.galleryLayout.getToolbarHeight();
        if (temp > 0)
            toolbarOffsetTitle = temp;
    }

    /**
     * Empty body; the annotations describe the call event, which is recorded with the origin URI
     * and page name.
     */
    @TrackEvent(value = "Call Us Clicked", priority = 100)
    private void onCallInitiated(@EventParam(name = "event_origin_uri") String eventOriginUri,
                                 @EventParam(name = "page_fullname") String pageName) {
    }

}
