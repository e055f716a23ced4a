/*
 * Fetches the highlights heading and the RelativeLayout that holds the highlight entries from the
 * inflated root at construction.
 */
package unnamed;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallezo.traveller.R;

/**
 * Binding of the package highlights card.
 */
public class HighlightsBinding extends StaticBinding {

    public static final int LAYOUT = R.layout.layout_pkg_details_highlights;

    public final TextView heading;
    /**
     * Typed as RelativeLayout, so the layout must use that type for this id or the cast fails.
     */
    public final RelativeLayout container;

    public HighlightsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        heading = (TextView) root.findViewById(R.id.heading);
        container = (RelativeLayout) root.findViewById(R.id.container);
    }
}
