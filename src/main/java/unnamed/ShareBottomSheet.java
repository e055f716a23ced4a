/*
 * Bottom sheet whose content is a GridView of share targets, built in code with no layout file.
 * newInstance stores the caller's Bundle as the fragment's arguments. onCreateView reads the
 * ResolveInfo list under ARG_DATA, and TargetAdapter turns each entry into an icon over a label,
 * both loaded through the PackageManager. A tap is passed on by position only, which matches the
 * order of the list in the Bundle.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet with the apps a link can be shared to (the ResolveInfo list under "ARG_DATA"), as
 * a grid of icons with their names. A tap reports the app's position to the parent fragment, which
 * implements ShareBottomSheetListener.
 */
public class ShareBottomSheet extends BottomSheetDialogFragment {

    private static final String ARG_DATA = "ARG_DATA";
    private static final int COLUMNS = 4;

    public interface ShareBottomSheetListener {
        void onItemClick(int position);
    }

    /**
     * The Bundle must hold the targets as a Parcelable ArrayList under "ARG_DATA". As the
     * fragment's arguments, it comes back with the fragment when it is recreated.
     */
    public static ShareBottomSheet newInstance(Bundle data) {
        ShareBottomSheet sheet = new ShareBottomSheet();
        sheet.setArguments(data);
        return sheet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments or a missing list give an empty grid, not a null list.
        final List<ResolveInfo> targets = getArguments() != null && getArguments().getParcelableArrayList(ARG_DATA) != null
                ? getArguments().<ResolveInfo>getParcelableArrayList(ARG_DATA) : new ArrayList<ResolveInfo>();
        // 16dp in pixels, used for both padding and row spacing. Density 2.0 gives 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        GridView grid = new GridView(getContext());
        grid.setNumColumns(COLUMNS);
        grid.setPadding(padding, padding, padding, padding);
        grid.setVerticalSpacing(padding);
        grid.setAdapter(new TargetAdapter(getContext(), targets));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are dropped when the parent fragment is missing or does not implement the
                // listener.
                if (getParentFragment() instanceof ShareBottomSheetListener) {
                    ((ShareBottomSheetListener) getParentFragment()).onItemClick(position);
                }
            }
        });
        return grid;
    }

    private static class TargetAdapter extends BaseAdapter {
        private final Context context;
        private final PackageManager packageManager;
        private final List<ResolveInfo> targets;

        TargetAdapter(Context context, List<ResolveInfo> targets) {
            this.context = context;
            this.packageManager = context.getPackageManager();
            this.targets = targets;
        }

        @Override
        public int getCount() {
            return targets.size();
        }

        @Override
        public Object getItem(int position) {
            return targets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is always one built below, with the icon as child 0 and the label as
            // child 1. The casts further down rely on that order.
            LinearLayout item = (LinearLayout) convertView;
            if (item == null) {
                // 48dp square icon: density 3.0 gives 144 px.
                int iconSize = (int) (48 * context.getResources().getDisplayMetrics().density);
                item = new LinearLayout(context);
                item.setOrientation(LinearLayout.VERTICAL);
                item.setGravity(Gravity.CENTER_HORIZONTAL);
                item.addView(new ImageView(context), new LinearLayout.LayoutParams(iconSize, iconSize));
                TextView label = new TextView(context);
                label.setGravity(Gravity.CENTER);
                // Long app names wrap to two lines at most, which keeps grid cells close in
                // height.
                label.setMaxLines(2);
                item.addView(label);
            }
            ResolveInfo target = targets.get(position);
            ((ImageView) item.getChildAt(0)).setImageDrawable(target.loadIcon(packageManager));
            ((TextView) item.getChildAt(1)).setText(target.loadLabel(packageManager));
            return item;
        }
    }
}
