/*
 * Epoxy model that fills the package highlights card with the heading, a tap-to-toggle terms
 * tooltip, the short description, the discounted and struck-through original prices, the flattened
 * city list and the inclusions. Both bind overloads cast to HighlightsHolder and call bindHolder.
 * Before the heading's first draw, bindHolder also reports the heading's window position once to
 * titleOffsetChangeListener. packageDetail and titleOffsetChangeListener are public fields filled
 * by the subclass setters and must be set before binding.
 */
package com.dallezo.traveller.ui.pkgDetail;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.AppConfig;
import com.dallezo.traveller.model.PackageDetail;
import com.dallezo.traveller.utils.Analytics;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.CitiesTextView;
import com.dallezo.traveller.view.InclusionListLayout;

import java.util.ArrayList;
import java.util.List;

import android.databinding.DataBindingUtil;
import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import unnamed.HighlightsBinding;
import it.sephiroth.android.library.tooltip.Tooltip;
import unnamed.TitleOffsetChangeListener;

public class PackageHighlightsModel extends EpoxyModelWithHolder implements Analytics{
    /**
     * Tooltip kept across taps; null means none has been created yet, or the last one was hidden
     * and dropped.
     */
    private Tooltip.TooltipView tncPopup;

    public PackageDetail packageDetail;

    public TitleOffsetChangeListener titleOffsetChangeListener;

    /**
     * Window y of the heading once measured; zero means not measured, so a later bind measures
     * again.
     */
    private int highlightsTop;

    @Override
    public void bind(Object holder) {
        bindHolder((HighlightsHolder)holder);
    }

    @Override
    public void bind(EpoxyHolder holder) {
        bindHolder((HighlightsHolder)holder);
    }

    @Override
    public void unbind(Object holder) {
        unbindHolder((HighlightsHolder)holder);
    }

    @Override
    public void unbind(EpoxyHolder holder) {
        unbindHolder((HighlightsHolder)holder);
    }

    @Override
    protected EpoxyHolder createNewHolder() {
        return createHolder();
    }

    public void bindHolder(final HighlightsHolder holder) {
        super.bind(holder);
        // One-shot pre-draw listener that runs after layout has placed the heading. It removes
        // itself on its first run and returns true so that frame still draws.
        holder.binding.heading.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
            holder.binding.heading.getViewTreeObserver().removeOnPreDrawListener(this);
                if (highlightsTop == 0) {
                    int[] location = new int[2];
                    holder.binding.heading.getLocationInWindow(location);
                    highlightsTop = location[1];
                    // The listener receives the whole [x, y] array, not only the stored y.
                    titleOffsetChangeListener.onOffsetChanged(location);
                }
            return true;
            }
        });
            bindHighlights(holder.binding.getRoot().getContext(),holder.binding,packageDetail);
    }

    private void bindHighlights(final Context context, HighlightsBinding binding, final PackageDetail packageDetail) {
        binding.heading.setText(packageDetail.heading);
        final RelativeLayout container = binding.container;
        binding.container.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
        container.findViewById(R.id.ic_help_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three-state toggle. The first tap creates and shows the tooltip with
                // packageDetail.tnc, and a tap while it is hidden shows it again. A tap while it
                // is shown hides it and clears the field, so the next tap builds a new one.
                if (tncPopup == null) {
                    tncPopup = UtilFunctions.showTooltip(context, view, packageDetail.tnc);
                } else if (!tncPopup.isShown()) {
                    tncPopup.show();
                } else {
                    tncPopup.hide();
                    tncPopup = null;
                }
            }
        });
        ((TextView) container.findViewById(R.id.tv_package_description)).setText(packageDetail.miniDesc);
        // Both prices share this currency label, formatted as "<currency> <amount>".
        String currency = UtilFunctions.getCurrencyName(context, packageDetail.currency);
        ((TextView) container.findViewById(R.id.tv_discounted)).setText(String.format("%s %s", currency, packageDetail.getDiscountedPrice()));
        final TextView original_price = (TextView) container.findViewById(R.id.tv_original_price);
        original_price.setText(String.format("%s %s", currency, packageDetail.price));
        original_price.setPaintFlags(original_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        AppConfig appConfig = BaseActivity.appConfig;
        // The original price shows only when an app config exists, its showPackageDiscount flag is
        // on and discountedPrice is above zero; otherwise it is GONE and only the discounted price
        // remains.
        boolean show = appConfig != null && appConfig.showPackageDiscount && packageDetail.discountedPrice > 0.0F;
        original_price.setVisibility(show ? View.VISIBLE : View.GONE);
        final CitiesTextView cities_view = (CitiesTextView) container.findViewById(R.id.primary_city_text_view);
        ArrayList<String> arrayList = new ArrayList<>();
        // Flattens the nested city lists, skipping null inner lists and null or empty names; for
        // example, [["Paris", ""], null, ["Rome"]] yields ["Paris", "Rome"]. The outer list itself
        // has to be non-null.
        for (List<String> city : packageDetail.cities) {
            if (city != null) {
                for (String string : city) {
                    if (!TextUtils.isEmpty(string)) {
                        arrayList.add(string);
                    }
                }
            }
        }
        // An empty result hides the view rather than showing empty text.
        if (arrayList.size() > 0) {
            String[] cities = new String[arrayList.size()];
            arrayList.toArray(cities);
            cities_view.setText(cities, false, false);
            cities_view.setVisibility(View.VISIBLE);
        } else {
            cities_view.setVisibility(View.GONE);
        }
        ((InclusionListLayout) container.findViewById(R.id.inclusion_list_layout)).setAllInclusions(packageDetail.inclusions);
    }

    public void unbindHolder(PackageHighlightsModel.HighlightsHolder holder) {
        super.unbind(holder);
    }

    /**
     * Asks Epoxy to save and restore this model's view state when its view is recycled.
     */
    @Override
    public boolean shouldSaveViewState() {
        return true;
    }

    protected PackageHighlightsModel.HighlightsHolder createHolder() {
        return new PackageHighlightsModel.HighlightsHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.layout_pkg_details_highlights;
    }

    static class HighlightsHolder extends EpoxyHolder {
        HighlightsBinding binding;

        @Override
        protected void bindView(View itemView) {
            // bindView runs when the holder is created, so one binding is made per holder and
            // reused by every later bind.
            binding = (HighlightsBinding) DataBindingUtil.bind(itemView);
        }
    }


}
