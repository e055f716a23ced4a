/*
 * Holds direct references to the views of the agent's short profile layout, each looked up once by
 * id from the root view while the binding is built. Screens then fill the rating, counts, star
 * rows, company and address parts through these fields, and can inflate the extra stub later
 * through its proxy.
 */
package unnamed;

import android.databinding.DataBindingComponent;
import android.databinding.ViewStubProxy;
import android.view.View;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dallezo.traveller.R;

/**
 * Binding of the agent's short profile: rating, counts, star breakdown, company and address.
 */
public class AgentShortInfoBinding extends StaticBinding {

    public static final int LAYOUT = R.layout.fragment_agent_short_info;

    /**
     * Stays uninflated until the proxy is asked to inflate it; at that point the stub view is
     * replaced in the hierarchy by its layout.
     */
    public final ViewStubProxy extraStub;
    public final RatingBar ratingBar;
    public final TextView ratingText;
    public final TextView reviewsCount;
    public final TextView tripsCount;
    public final View statsDivider;
    public final View agentCall;
    public final View companyInfo;
    public final View companySection;
    public final TextView addressText;
    public final View addressLabel;
    public final View addressDivider;
    /**
     * Each of the five star rows pairs a progress bar with a count text, from five stars down to
     * one.
     */
    public final ProgressBar star5Progress;
    public final TextView star5Count;
    public final ProgressBar star4Progress;
    public final TextView star4Count;
    public final ProgressBar star3Progress;
    public final TextView star3Count;
    public final ProgressBar star2Progress;
    public final TextView star2Count;
    public final ProgressBar star1Progress;
    public final TextView star1Count;

    public AgentShortInfoBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // The cast expects a ViewStub under this id; a view of another type there fails with
        // ClassCastException while the binding is built.
        extraStub = new ViewStubProxy((ViewStub) root.findViewById(R.id.extra_stub));
        // Linking the proxy to this binding lets the layout it inflates be bound with this
        // binding's component.
        extraStub.setContainingBinding(this);
        // The typed lookups below cast in the same way, so the layout must keep these ids on views
        // of these classes.
        ratingBar = (RatingBar) root.findViewById(R.id.rating_bar);
        ratingText = (TextView) root.findViewById(R.id.rating_text);
        reviewsCount = (TextView) root.findViewById(R.id.reviews_count);
        tripsCount = (TextView) root.findViewById(R.id.trips_count);
        // Untyped fields take the plain View, so their layout elements may change class without
        // touching this code.
        statsDivider = root.findViewById(R.id.stats_divider);
        agentCall = root.findViewById(R.id.agent_call);
        companyInfo = root.findViewById(R.id.company_info);
        companySection = root.findViewById(R.id.company_section);
        addressText = (TextView) root.findViewById(R.id.address_text);
        addressLabel = root.findViewById(R.id.address_label);
        addressDivider = root.findViewById(R.id.address_divider);
        star5Progress = (ProgressBar) root.findViewById(R.id.star5_progress);
        star5Count = (TextView) root.findViewById(R.id.star5_count);
        star4Progress = (ProgressBar) root.findViewById(R.id.star4_progress);
        star4Count = (TextView) root.findViewById(R.id.star4_count);
        star3Progress = (ProgressBar) root.findViewById(R.id.star3_progress);
        star3Count = (TextView) root.findViewById(R.id.star3_count);
        star2Progress = (ProgressBar) root.findViewById(R.id.star2_progress);
        star2Count = (TextView) root.findViewById(R.id.star2_count);
        star1Progress = (ProgressBar) root.findViewById(R.id.star1_progress);
        star1Count = (TextView) root.findViewById(R.id.star1_count);
    }
}
