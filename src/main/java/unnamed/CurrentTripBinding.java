/*
 * Holds the views of the during-trip layout, found by id in the inflated root when the binding is
 * constructed.
 */
package unnamed;

import android.databinding.DataBindingComponent;
import android.databinding.ViewStubProxy;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import com.dallezo.traveller.R;

/**
 * Binding of the during-trip screen: the card list and its loading, empty and error states.
 */
public class CurrentTripBinding extends StaticBinding {

    /**
     * The layout whose root the constructor expects.
     */
    public static final int LAYOUT = R.layout.current_trip;

    public final RecyclerView tripList;
    public final View loadingView;
    public final View emptyView;
    public final ViewStubProxy errorStub;

    public CurrentTripBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        tripList = (RecyclerView) root.findViewById(R.id.trip_list);
        loadingView = root.findViewById(R.id.loading_view);
        emptyView = root.findViewById(R.id.empty_view);
        // The error view stays an uninflated ViewStub until it is needed; the proxy lets the
        // binding inflate it later.
        errorStub = new ViewStubProxy((ViewStub) root.findViewById(R.id.error_stub));
        // Links the proxy to this binding so the data-binding library can attach the stub's view
        // once it is inflated.
        errorStub.setContainingBinding(this);
    }
}
