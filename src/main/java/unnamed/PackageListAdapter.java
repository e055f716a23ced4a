/*
 * Adapts a caller-owned list of packages to RecyclerView rows of three kinds, chosen by position
 * and by whether a package has an id, and appends a loader row while both public flags are true.
 * The list is held by reference, so the caller changes it and then notifies the adapter itself.
 * PackageViewHolder finds its action views once per created row and wires them to the shared
 * listeners; each bind then retags them with the current package, so a listener reads what was
 * tapped from the view's tag.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.Package;
import com.dallezo.traveller.utils.UtilFunctions;

import java.util.ArrayList;

/**
 * The package list of a destination. A package without an id is the inline "request quotes" row
 * that the list screen puts in; while more pages may come (hasMore and showLoader), a loading row
 * ends the list. Every clickable view of a row carries its Package as the tag and reports to the
 * item listener; the wishlist check box reports to the wishlist listener.
 */
public class PackageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types: getItemViewType returns one per position and onCreateViewHolder switches on it.
     */
    private static final int TYPE_PACKAGE = 0;
    private static final int TYPE_INLINE = 1;
    private static final int TYPE_LOADER = 2;

    // The row views that open something; the two list screens use different ones.
    private static final int[] ACTION_IDS = {R.id.whole_item, R.id.package_item, R.id.cta_action,
            R.id.request_quote, R.id.detailsCta, R.id.compare_button, R.id.infoButton, R.id.tooltip_button};

    /**
     * getItemCount reads both flags on every call, so after changing them the list screen must
     * notify the adapter before the loader row appears or disappears.
     */
    public boolean showLoader = true;
    public boolean hasMore = true;

    private final Activity activity;
    private final ArrayList<Package> packages;
    private final View.OnClickListener itemClickListener;
    private final View.OnClickListener wishlistClickListener;

    public PackageListAdapter(Activity activity, ArrayList<Package> packages,
                              View.OnClickListener itemClickListener, View.OnClickListener wishlistClickListener) {
        this.activity = activity;
        this.packages = packages;
        this.itemClickListener = itemClickListener;
        this.wishlistClickListener = wishlistClickListener;
    }

    /**
     * Indexes the list directly, so the loader row's position, which equals the list size, throws
     * IndexOutOfBoundsException.
     */
    public Package getItem(int position) {
        return packages.get(position);
    }

    @Override
    public int getItemCount() {
        // Example: 10 packages with both flags true give 11 rows, the last one the loader; if
        // either flag is false there are 10.
        return packages.size() + (showLoader && hasMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions at or past the list's end can only exist when getItemCount added the loader
        // row.
        if (position >= packages.size()) {
            return TYPE_LOADER;
        }
        return packages.get(position).id == null ? TYPE_INLINE : TYPE_PACKAGE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_INLINE:
                View inline = inflater.inflate(R.layout.item_package_inline_request, parent, false);
                // The inline row is wired once here; onBindViewHolder never binds it.
                inline.findViewById(R.id.request_quotes_btn).setOnClickListener(itemClickListener);
                // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
                return new RecyclerView.ViewHolder(inline) {};
            case TYPE_LOADER:
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_loading_footer, parent, false)) {};
            default:
                View row = inflater.inflate(R.layout.item_package_list, parent, false);
                // The review-model list (package_recycler_view) knows a row tap by package_item.
                if (parent.getId() == R.id.package_recycler_view) {
                    row.setId(R.id.package_item);
                }
                // Listeners are attached once per created row rather than on each bind; bind only
                // swaps the tags.
                return new PackageViewHolder(row, itemClickListener, wishlistClickListener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only package rows carry data; loader and inline holders keep the views they were created
        // with.
        if (holder instanceof PackageViewHolder) {
            ((PackageViewHolder) holder).bind(activity, packages.get(position));
        }
    }

    static class PackageViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView nameView;
        private final TextView durationView;
        private final TextView citiesView;
        private final TextView priceView;
        private final TextView originalPriceView;
        private final CheckBox wishCheckBox;
        /**
         * Filled once in the constructor from ACTION_IDS; bind retags each of these views with the
         * current package.
         */
        private final ArrayList<View> actionViews = new ArrayList<>();

        PackageViewHolder(View itemView, View.OnClickListener itemClickListener, View.OnClickListener wishlistClickListener) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.package_image);
            nameView = (TextView) itemView.findViewById(R.id.package_name);
            durationView = (TextView) itemView.findViewById(R.id.package_duration);
            citiesView = (TextView) itemView.findViewById(R.id.package_cities);
            priceView = (TextView) itemView.findViewById(R.id.price);
            originalPriceView = (TextView) itemView.findViewById(R.id.price_original);
            // The strike-through flag is set once, since it stays on the view when the row is
            // recycled.
            originalPriceView.setPaintFlags(originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            wishCheckBox = (CheckBox) itemView.findViewById(R.id.wishlist_checkbox);
            wishCheckBox.setOnClickListener(wishlistClickListener);
            for (int id : ACTION_IDS) {
                // Ids missing from this layout give null and are skipped, so one id list serves
                // the row layouts of both list screens.
                View view = itemView.getId() == id ? itemView : itemView.findViewById(id);
                if (view != null) {
                    view.setOnClickListener(itemClickListener);
                    actionViews.add(view);
                }
            }
        }

        void bind(Activity activity, Package pack) {
            // The placeholder is shown while the image loads and also when the load fails.
            Glide.with(activity)
                    .load(pack.imageUrl)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .centerCrop()
                    .into(imageView);
            nameView.setText(pack.name);
            durationView.setText(activity.getString(R.string.package_duration, pack.days, pack.nights));
            // When neither city field is set the text is cleared, so a recycled row never keeps
            // another package's cities.
            boolean hasCities = pack.cities != null || pack.formattedCities != null;
            citiesView.setText(hasCities ? pack.getFormattedCities() : null);
            String currency = UtilFunctions.getCurrencyName(activity, pack.currency);
            priceView.setText(String.format("%s %s", currency, pack.getDiscountedPrice()));
            // The cast drops the fraction: a price of 1999.9 shows as "<currency> 1999".
            originalPriceView.setText(String.format("%s %s", currency, (int) pack.price));
            // The struck-through price shows only when discounts are switched on in the app config.
            boolean showDiscount = BaseActivity.appConfig != null && BaseActivity.appConfig.showPackageDiscount
                    && pack.discount > 0;
            // GONE rather than INVISIBLE, so the hidden price takes up no space in the row.
            originalPriceView.setVisibility(showDiscount ? View.VISIBLE : View.GONE);
            wishCheckBox.setChecked(pack.isWished);
            // The check box also gets the package as its tag, so the wishlist listener knows which
            // package was tapped.
            wishCheckBox.setTag(pack);
            for (View view : actionViews) {
                // Tags are rewritten on every bind because each view is reused for other packages
                // as the list scrolls.
                view.setTag(pack);
                // The info buttons show the package terms in a tooltip.
                view.setTag(R.id.info_btn_text, pack.tnc);
                view.setTag(R.id.message, pack.tnc);
            }
        }
    }
}
