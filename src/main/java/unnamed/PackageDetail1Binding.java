/*
 * Holds the package detail page's layout id and the views it controls, found once when the binding
 * is made. The error view is not inflated up front but wrapped for later.
 */
package unnamed;

import android.databinding.DataBindingComponent;
import android.databinding.ViewStubProxy;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.dallezo.traveller.R;
import com.dallezo.traveller.view.JutsuView;

/**
 * Binding of the package detail page: the gallery with the content list, the sticky bars pinned
 * above and below it, the contact buttons, and the loading and error states.
 */
public class PackageDetail1Binding extends StaticBinding {

    public static final int LAYOUT = R.layout.fragment_package_detail1;

    public final JutsuView galleryLayout;
    public final FrameLayout topStickyFrame;
    public final FrameLayout bottomStickyFrame;
    public final View topStickyLayout;
    public final View bottomStickyButton;
    public final View contactView;
    public final View enquiryView;
    public final View loadingView;
    public final ViewStubProxy errorStub;

    public PackageDetail1Binding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        galleryLayout = (JutsuView) root.findViewById(R.id.gallery_layout);
        topStickyFrame = (FrameLayout) root.findViewById(R.id.top_sticky_frame);
        bottomStickyFrame = (FrameLayout) root.findViewById(R.id.bottom_sticky_frame);
        topStickyLayout = root.findViewById(R.id.top_sticky_layout);
        // The bottom sticky button field is looked up by the list_sticky_button id.
        bottomStickyButton = root.findViewById(R.id.list_sticky_button);
        contactView = root.findViewById(R.id.contact_view);
        enquiryView = root.findViewById(R.id.enquiry_view);
        loadingView = root.findViewById(R.id.loading_view);
        // The error view starts as a ViewStub and is only inflated when the proxy is asked to.
        // Until then the stub stands in its place.
        errorStub = new ViewStubProxy((ViewStub) root.findViewById(R.id.error_stub));
        // Links the proxy to this binding, so a layout it inflates later belongs to this binding.
        errorStub.setContainingBinding(this);
    }
}
