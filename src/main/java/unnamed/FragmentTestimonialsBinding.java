/*
 * Finds the testimonials list, the progress bar and the empty-state stub on the inflated root when
 * the binding is constructed.
 */
package unnamed;

import android.databinding.DataBindingComponent;
import android.databinding.ViewStubProxy;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.ProgressBar;

import com.dallezo.traveller.R;

/**
 * Binding of the package testimonials list.
 */
public class FragmentTestimonialsBinding extends StaticBinding {

    public static final int LAYOUT = R.layout.fragment_testimonials;

    public final ViewStubProxy emptyStateStub;
    public final RecyclerView recyclerView;
    public final ProgressBar progressBar;

    public FragmentTestimonialsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // The stub is wrapped in a ViewStubProxy and linked to this binding, so the empty state is
        // inflated only when asked for and the proxy keeps the view it inflates.
        emptyStateStub = new ViewStubProxy((ViewStub) root.findViewById(R.id.empty_state_stub));
        emptyStateStub.setContainingBinding(this);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
    }
}
