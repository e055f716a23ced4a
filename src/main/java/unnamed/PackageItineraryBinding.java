/*
 * Looks up, once at construction, the itinerary layout's day pager and the two text links beside
 * it, and keeps them as final fields for code that drives the day-by-day screen.
 */
package unnamed;

import android.databinding.DataBindingComponent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dallezo.traveller.R;

/**
 * Binding of the day-by-day package itinerary: the day pager and its previous and next day links.
 */
public class PackageItineraryBinding extends StaticBinding {

    public static final int LAYOUT = R.layout.activity_package_itinerary;

    public final ViewPager viewPager;
    public final TextView tripDayPrevious;
    public final TextView tripDayNext;

    public PackageItineraryBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // Each lookup is cast to a fixed type, so giving one of these ids to a view of another
        // type throws ClassCastException here.
        viewPager = (ViewPager) root.findViewById(R.id.view_pager);
        tripDayPrevious = (TextView) root.findViewById(R.id.trip_day_previous);
        tripDayNext = (TextView) root.findViewById(R.id.trip_day_next);
    }
}
