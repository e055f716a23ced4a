/*
 * Looks up the toolbar, hero image, texts, category chips, inclusions container and scroll view
 * once in the constructor, so the fragment can fill them without further lookups. setTripDay
 * stores the day and changes no view.
 */
package unnamed;

import android.databinding.DataBindingComponent;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.PackageDetail;
import com.dallezo.traveller.view.ChipsView;

/**
 * Binding of one package day: hero image, title, categories, description, tips and inclusions.
 * The fragment fills the views itself; the day is only kept as the layout's variable.
 */
public class FragmentTripDayBinding extends StaticBinding {

    public static final int LAYOUT = R.layout.fragment_trip_day;

    public final Toolbar toolbar;
    public final ImageView heroImage;
    public final TextView titleView;
    public final ChipsView categoriesChips;
    public final TextView descriptionView;
    public final TextView inclusionsHeading;
    public final TextView tipsView;
    /**
     * Typed as a plain View, so any container type in the layout fits this id.
     */
    public final View inclusionsContainer;
    public final NestedScrollView scrollView;

    private PackageDetail.TripDay tripDay;

    public FragmentTripDayBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        heroImage = (ImageView) root.findViewById(R.id.hero_image);
        titleView = (TextView) root.findViewById(R.id.title_view);
        categoriesChips = (ChipsView) root.findViewById(R.id.categories_chips);
        descriptionView = (TextView) root.findViewById(R.id.description_view);
        inclusionsHeading = (TextView) root.findViewById(R.id.inclusions_heading);
        tipsView = (TextView) root.findViewById(R.id.tips_view);
        inclusionsContainer = root.findViewById(R.id.inclusions_container);
        // The casts above fail at construction if the layout uses other view types for these ids.
        scrollView = (NestedScrollView) root.findViewById(R.id.scroll_view);
    }

    public void setTripDay(PackageDetail.TripDay tripDay) {
        // Only stores the reference; no view is updated here.
        this.tripDay = tripDay;
    }
}
