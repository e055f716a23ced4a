/*
 * Holds the hotels card's layout id and its list view, found once when the binding is made.
 */
package unnamed;

import android.databinding.DataBindingComponent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dallezo.traveller.R;

/**
 * Binding of the package hotels card.
 */
public class HotelsBinding extends StaticBinding {

    public static final int LAYOUT = R.layout.layout_pkg_details_hotels;

    public final RecyclerView recyclerView;

    public HotelsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // findViewById gives null if the layout has no view with this id, and the cast then passes
        // the null through.
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
    }
}
