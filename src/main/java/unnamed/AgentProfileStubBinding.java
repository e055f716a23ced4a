package unnamed;

import android.databinding.DataBindingComponent;
import android.view.View;

import com.dallezo.traveller.R;

/**
 * Binding of the error and retry view that several screens inflate from a ViewStub. The screens
 * name its parts differently, so each part has its own id.
 */
public class AgentProfileStubBinding extends StaticBinding {

    public static final int LAYOUT = R.layout.agent_profile_stub;

    public final View errorLayout;
    public final View errorView;
    public final View errorContainer;
    public final View retryButton;
    public final View layoutRetry;

    public AgentProfileStubBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        errorLayout = root.findViewById(R.id.error_layout);
        errorView = root.findViewById(R.id.error_view);
        errorContainer = root.findViewById(R.id.error_container);
        retryButton = root.findViewById(R.id.retry_button);
        layoutRetry = root.findViewById(R.id.layout_retry);
    }
}
