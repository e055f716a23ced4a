/*
 * Supplies the five home tabs to a ViewPager and, through CustomTabProvider, to a tab strip.
 * getItem builds each tab's fragment and instantiateItem keeps a handle to the requested trips
 * fragment. createTabView inflates a tab whose count badge is wired to that tab's data, and
 * bindTab sets the icon and its tint. Positions 0 to 4 mean the same tab in every method and in
 * ICONS, so reordering tabs means changing all of them together.
 */
package unnamed;

import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dallezo.traveller.NotificationsFragment;
import com.dallezo.traveller.R;
import com.dallezo.traveller.ui.DestinationsBrowseFragment;
import com.dallezo.traveller.ui.MyRequestedTripFragment;
import com.dallezo.traveller.ui.SearchExpFragment;
import com.dallezo.traveller.ui.SettingsFragment;
import com.dallezo.traveller.view.NotificationWidget;

/**
 * The home screen's tabs: browse, search, requested trips, notifications and settings. Each tab
 * is an icon; notifications show the unread count, settings the unseen wishlist items.
 */
public class HomePagerAdapter extends FragmentPagerAdapter implements CustomTabProvider {

    /**
     * One icon per position; its length is the tab count, so the cases in getItem and the position
     * checks below must follow this order.
     */
    private static final int[] ICONS = {R.drawable.ic_tab_home, R.drawable.ic_tab_search,
            R.drawable.ic_tab_trips, R.drawable.ic_tab_notifications, R.drawable.ic_tab_settings};

    private final ViewPager viewPager;
    private final NotificationWidget.CountListener wishlistCountListener;
    private MyRequestedTripFragment requestedTripFragment;

    public HomePagerAdapter(ViewPager viewPager, FragmentManager fragmentManager,
                            NotificationWidget.CountListener wishlistCountListener) {
        super(fragmentManager);
        this.viewPager = viewPager;
        this.wishlistCountListener = wishlistCountListener;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return DestinationsBrowseFragment.newInstance();
            case 1:
                return SearchExpFragment.newInstance();
            case 2:
                return MyRequestedTripFragment.newInstance();
            case 3:
                return NotificationsFragment.newInstance();
            // Position 4, and any higher position, gives settings.
            default:
                return SettingsFragment.newInstance();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        // Also reached when the fragment manager restores the tab, so the reference survives
        // recreation.
        if (position == 2) {
            // Null until the pager has instantiated position 2, so callers of
            // getRequestedTripFragment must handle null.
            requestedTripFragment = (MyRequestedTripFragment) fragment;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return ICONS.length;
    }

    public MyRequestedTripFragment getRequestedTripFragment() {
        return requestedTripFragment;
    }

    @Override
    public View createTabView(int position) {
        // Inflated without a parent because the tab strip adds the view itself.
        View tab = LayoutInflater.from(viewPager.getContext()).inflate(R.layout.home_tab_item, null);
        NotificationWidget widget = (NotificationWidget) tab.findViewById(R.id.tab_count_widget);
        // The notifications badge follows a count stored under the key_notif_count preference.
        if (position == 3) {
            // The count push handling raises; opening the tab resets it.
            widget.setObservableData(NotificationWidget.ObservedUri.create(Uri.parse("pref:key_notif_count"))
                    .setKey("key_notif_count"));
        } else if (position == 4) {
            // The settings badge watches unread rows of both wishlist tables, destinations and
            // packages, each selected with is_unread.
            widget.setObservableData(
                    NotificationWidget.ObservedUri.create(TravellerContract.WishlistDestinationContract.CONTENT_URI)
                            .setKey("is_unread=?").setProjection(new String[]{"1"}),
                    NotificationWidget.ObservedUri.create(TravellerContract.WishlistPackageContract.CONTENT_URI)
                            .setKey("is_unread=?").setProjection(new String[]{"1"}));
            // Only this tab passes its count on to the caller's listener.
            widget.addCountListener(wishlistCountListener);
        } else {
            // Browse, search and trips tabs have no badge.
            widget.setVisibility(View.GONE);
        }
        return tab;
    }

    @Override
    public void bindTab(View tab, int position, int color) {
        ImageView icon = (ImageView) tab.findViewById(R.id.tab_icon);
        // A negative position leaves the icon as it is and only tints it again.
        if (position >= 0) {
            icon.setImageResource(ICONS[position]);
        }
        // Multiplied, the white title colour keeps each icon's own colour and the selected colour
        // shades it.
        icon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }
}
