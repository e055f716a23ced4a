/*
 * Shows the user's wishlisted travel packages in a RecyclerView, grouped under sticky destination
 * headers and loaded through a CursorLoader on the wishlist content URI. onLoadFinished passes the
 * cursor to populateFromCursor, which parses each row's JSON into a Package, groups the packages
 * by destination and hands the flattened list to the adapter. A single click listener handles the
 * package rows, the reset button and the compare button. It covers removal with undo, picking up
 * to three packages for comparison, clearing that choice, opening the compare screen and opening
 * one package. Removed packages are only held in memory until onStop, when they are deleted from
 * the content provider in one batch on a background thread.
 */
package com.dallezo.traveller.ui;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.ComparePackageActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.AppConfig;
import com.dallezo.traveller.model.ComparePackagesHelper;
import com.dallezo.traveller.model.Package;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.MAnalytics;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.CitiesTextView;
import com.dallezo.traveller.view.InclusionListLayout;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

import rx.schedulers.Schedulers;

import unnamed.BaseSectionAdapter;
import android.support.v4.content.CursorLoader;
import unnamed.EventObject;
import unnamed.EventParam;
import com.google.gson.Gson;
import com.bumptech.glide.Glide;
import android.support.v4.content.Loader;
import rx.Observable;
import org.parceler.Parcels;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;
import rx.Subscriber;
import unnamed.TrackEvent;
import unnamed.TravellerContract;

/**
 * The raw LoaderCallbacks type is why onLoadFinished takes Object and casts it to Cursor before
 * populating.
 */
public class PackageWishlistFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {

    // region fields

    private static final Gson gson = new Gson();
    /**
     * The fragment's own ordered copy of what the adapter shows. Indices in this list double as
     * adapter positions for removal and undo, so the two must always be changed together.
     */
    private ArrayList<Package> displayedPackages = new ArrayList<>();
    /**
     * Packages chosen for comparison, capped at three by the checkbox branch of itemClickListener.
     * Each entry also has isAddedToCompare set to true, so its checkbox stays checked when the row
     * is bound again.
     */
    private ArrayList<Package> comparePackages = new ArrayList<>();
    private PackagesFragment.OnPackageSelectedListener packageSelectionListener;
    /**
     * Scratch state used only inside populateFromCursor: it is filled while the cursor is read and
     * cleared afterwards. Being a LinkedHashMap, it keeps destinations in the order they first
     * appear in the cursor.
     */
    private LinkedHashMap<String, TreeSet<Package>> packagesByDestination = new LinkedHashMap<>();
    private PackageAdapter adapter;
    private View bottomBar;
    private TextView compareButton;
    /**
     * True only when onCreate received no saved state, so a recreated fragment does not repeat the
     * first-creation work in trackScreenView.
     */
    private boolean firstCreate;
    /**
     * Packages removed from the list but not yet deleted from the database. An undo takes a
     * package back out of this list, and onStop deletes whatever is left.
     */
    private ArrayList<Package> removedPackages = new ArrayList<>();

    // endregion

    // region factory

    public static PackageWishlistFragment newInstance() {
        return new com.dallezo.traveller.ui.PackageWishlistFragment();
    }

    // endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh creation rather than a restore after a configuration change
        // or process restart.
        firstCreate = savedInstanceState == null;
        setPageFullName(Autils.pageFullName("Wish List Page/Package List"));
    }

    @Override
    protected void trackScreenView() {
        super.trackScreenView();
        if (firstCreate) {
            // Wishlist notifications are marked read only on a fresh creation, not on every screen
            // view tracked after a restore.
            UtilFunctions.markNotificationsRead(getContext(), TravellerContract.WishlistPackageContract.CONTENT_URI);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(2131427537, container, false);
        bottomBar = v.findViewById(R.id.bottom_bar);
        compareButton = (TextView) v.findViewById(R.id.button_compare_packages);
        // The compare and reset buttons share the item listener; the switch on view id inside
        // itemClickListener tells them apart from the list rows.
        compareButton.setOnClickListener(itemClickListener);
        v.findViewById(R.id.button_reset).setOnClickListener(itemClickListener);
        RecyclerView packagesView = (RecyclerView) v.findViewById(R.id.packages_list);
        adapter = new PackageAdapter(itemClickListener);
        packagesView.setAdapter(adapter);
        packagesView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        final StickyRecyclerHeadersDecoration decoration = new StickyRecyclerHeadersDecoration(adapter);
        packagesView.addItemDecoration(decoration);
        packagesView.addOnItemTouchListener(new StickyRecyclerHeadersTouchListener(packagesView, decoration));
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            // When the adapter reports a full data change, the decoration's cached headers are
            // dropped. Header titles include a per-destination count, so they have to be rebuilt
            // after a change.
            @Override
            public void onChanged() {
                decoration.invalidateHeaders();
            }
        });
        // Loader id 0 is the only id onCreateLoader builds a loader for.
        getLoaderManager().initLoader(0, null, this);
        return v;
    }

    private OnClickListener itemClickListener = new OnClickListener() {

        // The row, remove and compare views carry their Package as a view tag set in
        // onBindViewHolder, so each branch reads its package from v.getTag().
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_reset:
                    // The flag is cleared on each selected package before the list is emptied;
                    // otherwise those rows would still bind as checked.
                    for (Package comparePackage : comparePackages) {
                        comparePackage.isAddedToCompare = false;
                    }
                    comparePackages.clear();
                    adapter.refresh();
                    updateCompareButton(comparePackages.size());
                    break;
                case R.id.button_remove_package:
                    Package removedPackage = (Package) v.getTag();
                    // The index is taken before removing from displayedPackages. It identifies the
                    // adapter item to remove, and the snackbar's undo reinserts at this same
                    // position.
                    int removedPackageIndex = displayedPackages.indexOf(removedPackage);
                    adapter.removeItem(adapter.getItem(removedPackageIndex));
                    displayedPackages.remove(removedPackage);
                    // The package is only queued here; the database row is deleted in onStop
                    // unless undo takes it back first.
                    removedPackages.add(removedPackage);
                    // Whether the package was selected is remembered for undo. Its
                    // isAddedToCompare flag is left as it was, so a restored package can rejoin
                    // the comparison.
                    boolean removedFromCompare = comparePackages.indexOf(removedPackage) > -1;
                    if (removedFromCompare) {
                        comparePackages.remove(removedPackage);
                        updateCompareButton(comparePackages.size());
                    }
                    showRemovedSnackbar(removedPackage, removedPackageIndex, removedFromCompare);
                    onPackageCountChanged(displayedPackages.size());

                    // The analytics payload starts from the package's own attributes, then adds
                    // the label, origin URI and page name.
                    Map<String, Object> attrs = removedPackage.getTrackableAttributes();
                    attrs.put("label", "User Action:package_removed");
                    attrs.put("event_origin_uri",
                            Autils.buildEventOriginUri(getPageFullName(), "Package List/Main", Autils.joinWithSlash("Package", removedPackage.id), ""));
                    attrs.put("page_fullname", getPageFullName());
                    MAnalytics.create().setSegment(true).setCleverTap(true).trackEvent("Wishlist Removed", attrs);
                    break;
                case R.id.checkbox_add_package_to_compare:
                    Package packageToCompare = (Package) v.getTag();
                    // There are three outcomes. An unselected package is added while fewer than
                    // three are selected, and a selected package is deselected. Otherwise the
                    // limit has been reached and only a toast is shown; for example, with three
                    // selected, tapping a fourth unselected package changes nothing.
                    if (!packageToCompare.isAddedToCompare && comparePackages.size() < 3) {
                        packageToCompare.isAddedToCompare = true;
                        comparePackages.add(packageToCompare);
                    } else if (packageToCompare.isAddedToCompare) {
                        packageToCompare.isAddedToCompare = false;
                        comparePackages.remove(packageToCompare);
                    } else {
                        Toast.makeText(getContext(), getString(2131755440), Toast.LENGTH_SHORT).show();
                    }
                    // Rebinding the rows makes each checkbox match its package's isAddedToCompare
                    // flag again.
                    adapter.refresh();
                    updateCompareButton(comparePackages.size());
                    break;
                case R.id.button_compare_packages:
                    // At least two packages are needed. With exactly one selected the bottom bar
                    // is visible, but updateCompareButton gives the button its other style.
                    if (comparePackages.size() < 2) {
                        Toast.makeText(getContext(), getString(2131755455), Toast.LENGTH_SHORT).show();
                    } else {
                        ComparePackagesHelper helper = new ComparePackagesHelper(comparePackages);
                        onComparePackageClicked(helper, getEventOriginUri(), getPageFullName());
                    }
                    break;
                case R.id.package_item_root:
                    Package clickedPackage = (Package) v.getTag();
                    // packageSelectionListener is set in onAttach only when the activity
                    // implements the interface, and it is cleared in onDetach.
                    packageSelectionListener.onPackageSelected(
                            clickedPackage,
                            Autils.buildEventOriginUri(getPageFullName(), "Package List/Main",
                                    Autils.joinWithSlash("Package", clickedPackage.id), ""),
                            getPageFullName());
                    break;
            }
        }
    };

    /**
     * The snackbar's undo action reverses a removal. It reinserts the package at its old position
     * in both the adapter and displayedPackages, and takes it out of removedPackages so onStop
     * will not delete it.
     */
    public void showRemovedSnackbar(final Package removedPackage, final int position, final boolean wasInCompare) {
        Snackbar removedSnackbar = Snackbar.make(getView(), getString(2131755463), Snackbar.LENGTH_LONG);
        removedSnackbar.setAction("UNDO", new OnClickListener() {

            @Override
            public void onClick(View v) {
                Snackbar msg = Snackbar.make(getView(), "Package has been added!", Snackbar.LENGTH_SHORT);
                msg.show();
                adapter.insertItem(position, removedPackage);
                displayedPackages.add(position, removedPackage);
                removedPackages.remove(removedPackage);
                // The comparison may have filled up to three while the snackbar was showing. In
                // that case the restored package is not re-added, and its flag is cleared so its
                // checkbox binds as unchecked. Example: two selected, one package removed, a third
                // selected, then undo pressed, and the restored package comes back unchecked.
                if (wasInCompare) {
                    if (comparePackages.size() < 3) {
                        comparePackages.add(removedPackage);
                    } else {
                        removedPackage.isAddedToCompare = false;
                    }
                    updateCompareButton(comparePackages.size());
                }
                onPackageCountChanged(displayedPackages.size());
            }
        });
        removedSnackbar.show();
    }

    private void onPackageCountChanged(int count) {
    }

    /**
     * The bottom bar appears once at least one package is selected. With two or more selected, the
     * button gets a solid color background and opaque white text; with one it gets the alternative
     * background and text color. The label is formatted with the count either way.
     */
    private void updateCompareButton(int count) {
        bottomBar.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        if (count > 1) {
            compareButton.setBackgroundColor(getResources().getColor(2131099672));
            compareButton.setTextColor(0xFFFFFFFF);
            compareButton.setText(getString(2131755439, count));
        } else {
            compareButton.setBackgroundResource(2131231430);
            compareButton.setTextColor(getResources().getColor(2131099908));
            compareButton.setText(getString(2131755439, count));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (removedPackages.size() > 0) {
            // Pending removals are copied and the shared list is cleared on the main thread. A
            // later onStop therefore does not resubmit them, and the background worker never
            // touches a list the UI changes.
            final ArrayList<Package> packagesToDelete = new ArrayList<>(removedPackages);
            removedPackages.clear();
            // The application context is captured so the background work does not depend on the
            // fragment still being attached when it runs.
            final Context appContext = getContext().getApplicationContext();
            // Delete the removed packages from the wishlist in the background
            Observable.create(new Observable.OnSubscribe<Object>() {

                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    // One delete operation is built per package from a URI carrying its id, and
                    // all of them are applied as a single batch to the provider authority. A
                    // failure is only printed. The observable never emits, and subscribe() just
                    // starts the work on the io scheduler.
                    ArrayList<ContentProviderOperation> operations = new ArrayList<>(packagesToDelete.size());
                    for (Package removedPackage : packagesToDelete) {
                        Uri removedPackageUri = TravellerContract.WishlistPackageContract.buildUri(removedPackage.id);
                        operations.add(ContentProviderOperation.newDelete(removedPackageUri).build());
                    }
                    try {
                        appContext.getContentResolver().applyBatch("com.dallezo.traveller.database", operations);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                    }
                }
            }).subscribeOn(Schedulers.io()).subscribe();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof PackagesFragment.OnPackageSelectedListener) {
            packageSelectionListener = (PackagesFragment.OnPackageSelectedListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        packageSelectionListener = null;
    }

    // region Package adapter

    private Comparator<Package> packageIdComparator = new Comparator<Package>() {
        @Override
        public int compare(Package lhs, Package rhs) {
            // Orders packages by ascending _id, for example 5 before 9. A TreeSet built with this
            // comparator treats two packages with equal _id as one and keeps only the first.
            return lhs._id - rhs._id;
        }
    };

    /**
     * Caches the child views of one package row so binding does not look them up again.
     */
    public static class PackageViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;
        private final View removeButton;
        private final View compareContainer;
        private final CheckBox compareCheckBox;
        private final ImageView imageView;
        private final TextView nameView;
        private final TextView durationView;
        private final TextView descriptionView;
        private final TextView priceView;
        private final TextView originalPriceView;
        private final CitiesTextView citiesView;
        private final InclusionListLayout inclusionsView;

        public PackageViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            removeButton = itemView.findViewById(R.id.button_remove_package);
            // The container is the click target that carries the package tag; the checkbox inside
            // it only shows isAddedToCompare.
            compareContainer = itemView.findViewById(R.id.checkbox_add_package_to_compare);
            compareCheckBox = (CheckBox) compareContainer.findViewById(R.id.checkbox_compare);
            imageView = (ImageView) itemView.findViewById(R.id.package_image);
            nameView = (TextView) itemView.findViewById(R.id.package_name);
            durationView = (TextView) itemView.findViewById(R.id.package_duration);
            descriptionView = (TextView) itemView.findViewById(R.id.package_description);
            priceView = (TextView) itemView.findViewById(R.id.price);
            originalPriceView = (TextView) itemView.findViewById(R.id.price_original);
            citiesView = (CitiesTextView) itemView.findViewById(R.id.city_layout);
            inclusionsView = (InclusionListLayout) itemView.findViewById(R.id.inc_layout);
        }
    }

    public static class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        public PlaceholderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Binds Package items from BaseSectionAdapter. Only view type 0 produces clickable, data-bound
     * rows; types 1 and 2 inflate placeholder layouts that are never bound.
     */
    class PackageAdapter extends BaseSectionAdapter<RecyclerView.ViewHolder>
            implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

        private OnClickListener clickListener;

        public PackageAdapter(OnClickListener listener) {
            clickListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An unrecognised view type leaves result null, and null is returned.
            RecyclerView.ViewHolder result = null;
            switch (viewType) {
                case 0: {
                    View v = LayoutInflater.from(parent.getContext()).inflate(2131427643, parent, false);
                    result = new PackageViewHolder(v);
                    PackageViewHolder holder = (PackageViewHolder) result;
                    holder.rootView.setOnClickListener(clickListener);
                    holder.removeButton.setOnClickListener(clickListener);
                    holder.compareContainer.setOnClickListener(clickListener);
                    break;
                }
                case 1: {
                    View v = LayoutInflater.from(parent.getContext()).inflate(2131427590, parent, false);
                    result = new PlaceholderViewHolder(v);
                    break;
                }
                case 2: {
                    View v = LayoutInflater.from(parent.getContext()).inflate(2131427696, parent, false);
                    result = new PlaceholderViewHolder(v);
                    break;
                }
            }
            return result;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Placeholder rows carry no package, so there is nothing to bind.
            if (!(holder instanceof PackageViewHolder)) {
                return;
            }

            PackageViewHolder packageViewHolder = (PackageViewHolder) holder;
            Package wishlistPackage = getItem(position);

            // store package and position
            packageViewHolder.rootView.setTag(wishlistPackage);
            // The position is stored under a separate tag key, so it does not overwrite the
            // package tag set just above.
            packageViewHolder.rootView.setTag(com.dallezo.traveller.R.id.tag_item_data, position);

            packageViewHolder.removeButton.setTag(wishlistPackage);

            packageViewHolder.compareContainer.setTag(wishlistPackage);
            packageViewHolder.compareCheckBox.setChecked(wishlistPackage.isAddedToCompare);

            // Glide requests are tied to this fragment's lifecycle, and the same drawable is used
            // while loading and on error.
            Glide.with(PackageWishlistFragment.this)
                    .load(wishlistPackage.imageUrl)
                    .placeholder(2131230849)
                    .error(2131230849)
                    .centerCrop()
                    .animate(R.anim.fade_in)
                    .into(packageViewHolder.imageView);

            packageViewHolder.nameView.setText(wishlistPackage.name);
            String duration = "";
            // Days and nights each pick a plural form and also fill that form's number; the two
            // results are joined with " & ".
            duration += getResources().getQuantityString(2131623941, wishlistPackage.days, wishlistPackage.days);
            duration += " & ";
            duration += getResources().getQuantityString(2131623943, wishlistPackage.nights, wishlistPackage.nights);
            packageViewHolder.durationView.setText(duration);
            packageViewHolder.descriptionView.setText(wishlistPackage.miniDesc);

            String curr = UtilFunctions.getCurrencyName(getContext(), wishlistPackage.currency);
            // The discounted price comes from getDiscountedPrice, while the original price is cast
            // to int, dropping any fraction; for example, 1999.75 is shown as 1999.
            String currencyString = String.format("%s %s", curr, wishlistPackage.getDiscountedPrice());
            packageViewHolder.priceView.setText(currencyString);

            currencyString = String.format("%s %s", curr, (int) wishlistPackage.price);
            packageViewHolder.originalPriceView.setText(currencyString);
            // The strike-through bit is ORed into the existing flags, so other paint flags on the
            // view are kept.
            packageViewHolder.originalPriceView.setPaintFlags(packageViewHolder.originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            AppConfig appConfig = BaseActivity.appConfig;
            // The original price appears only when app config is loaded, discounts are enabled and
            // this package has a positive discount.
            packageViewHolder.originalPriceView.setVisibility(
                    appConfig != null
                            && appConfig.showPackageDiscount
                            && wishlistPackage.discount > 0
                            ? View.VISIBLE
                            : View.GONE);

            // The cities string is split on "->" into separate names, and a null string is passed
            // through as null.
            packageViewHolder.citiesView.setText(wishlistPackage.cities == null
                    ? null
                    : wishlistPackage.cities.split("->"));

            packageViewHolder.inclusionsView.setInclusions(wishlistPackage.inclusions);
        }

        // Packages are grouped under one header per destination
        @Override
        public long getHeaderId(int position) {
            // Rows with the same destinationName get the same header id, which the sticky
            // decoration uses to group adjacent rows. The ternary is typed long, so Math.abs runs
            // on a long; a hash of Integer.MIN_VALUE therefore becomes 2147483648 rather than
            // staying negative. A position with no package maps to Long.MAX_VALUE.
            Package p = getItem(position);
            return Math.abs(p != null ? p.destinationName.hashCode() : Long.MAX_VALUE);
        }

        @Override public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(2131427781, parent, false);
            return new RecyclerView.ViewHolder(view) {};
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
            Package headerPackage = getItem(position);
            TextView titleText = (TextView) viewholder.itemView;
            if (headerPackage != null) {
                // The count comes from a scan of displayedPackages at each header bind. It only
                // picks the plural form, because getQuantityString receives no format arguments.
                int count = countPackagesForDestination(displayedPackages, getItem(position).destinationName);
                titleText.setVisibility(View.VISIBLE);
                String packagesForDestinationStr = getResources().getQuantityString(2131623945, count);
                titleText.setText(getItem(position).destinationName + " " + packagesForDestinationStr);
            } else {
                // Without a package the header is hidden, and negative padding pulls its space in.
                titleText.setVisibility(View.GONE);
                titleText.setPadding(0, UtilFunctions.dpToPx(getContext(), -12f), 0, UtilFunctions.dpToPx(getContext(), -8f));
            }
        }
    }
    // endregion

    //region LoaderManager
    @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {
            case 0:
                // Queries id, JSON and destination name for every wishlist row, newest _id first.
                loader = new CursorLoader(getContext(),
                        TravellerContract.WishlistPackageContract.CONTENT_URI,
                        new String[] { "_id",
                                "json",
                                "dest_name" },
                        null,
                        null,
                        "_id DESC");
                break;
        }
        return loader;
    }

    @Override public void onLoadFinished(Loader loader, Object data) {
        populateFromCursor(loader, (Cursor) data);
    }

    @Override public void onLoaderReset(Loader loader) {
    }

    public void populateFromCursor(Loader<Cursor> loader, Cursor data) {
        displayedPackages.clear();
        // An empty cursor skips the loop, so displayedPackages ends empty and the adapter is
        // cleared.
        if(data.moveToFirst()) {
            do {
                String packageJson = data.getString(data.getColumnIndex("json"));
                String destName = data.getString(data.getColumnIndex("dest_name"));
                int packageId = data.getInt(data.getColumnIndex("_id"));
                Package travellerPackage = gson.fromJson(packageJson, Package.class);
                // Destination and _id come from their own columns and override whatever the JSON
                // parsing produced for those fields.
                travellerPackage.destinationName = destName;
                travellerPackage._id = packageId;

                // Each new destination gets its own set ordered by packageIdComparator.
                if (!packagesByDestination.containsKey(destName)) {
                    packagesByDestination.put(destName, new TreeSet<Package>(packageIdComparator));
                }
                packagesByDestination.get(destName).add(travellerPackage);
            } while (data.moveToNext());
        }

        // Destinations follow the order they first appear in the descending cursor, and packages
        // within a destination are in ascending id. Example: rows 9 (A), 7 (B), 5 (A) give A: 5, 9
        // and B: 7, so the list shows 5, 9, 7.
        for (TreeSet<Package> packagesSet : packagesByDestination.values()) {
            displayedPackages.addAll(packagesSet);
        }
        // The map is emptied so the next load starts grouping from scratch.
        packagesByDestination.clear();
        onPackageCountChanged(displayedPackages.size());
        // The adapter is cleared before the new list is set, so no rows from an earlier load are
        // left behind.
        adapter.clearItems();
        adapter.setItems(displayedPackages);
    }

    private int countPackagesForDestination(ArrayList<Package> list, String destinationName) {
        int count = 0;
        for (Package p : list) {
            // Counts exact matches on destinationName, the same field getHeaderId hashes for
            // grouping.
            count += p.destinationName.equals(destinationName) ? 1 : 0;
        }
        return count;
    }
    //endregion

    //region analytics
    @TrackEvent(name = "Package Compare Clicked")
    private void onComparePackageClicked(@EventObject ComparePackagesHelper packagesData,
                                         @EventParam(name = "event_origin_uri") String eventOriginUri,
                                         @EventParam(name = "page_fullname") String screenName) {
        // The annotations mark this call for the "Package Compare Clicked" analytics event, with
        // the helper as its object and the origin URI and page name as parameters. The selected
        // packages' id pairs are wrapped with Parceler into the intent before the activity is
        // launched.
        Intent compareIntent = new Intent(getActivity(), ComparePackageActivity.class);
        compareIntent.putExtra("arg_package_ids_list", Parcels.wrap(packagesData.getPackagesPairs()));
        launchActivity(compareIntent, eventOriginUri);
    }
    //endregion
}
