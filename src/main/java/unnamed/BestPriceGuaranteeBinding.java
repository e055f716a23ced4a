/*
 * Looks up the best price dialog's views once, in the constructor, and holds them as public final
 * fields for the dialog code to read. The retry layout is a stub that is inflated only when it is
 * needed.
 */
package unnamed;

import android.databinding.DataBindingComponent;
import android.databinding.ViewStubProxy;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.dallezo.traveller.R;

/**
 * Binding of the best price guarantee dialog.
 */
public class BestPriceGuaranteeBinding extends StaticBinding {

    public static final int LAYOUT = R.layout.dialog_best_price;

    public final ViewStubProxy stubRetry;
    public final View progressBar;
    public final View layoutContent;
    public final TextView textBestPriceGuarantee;
    public final View btnBestPriceYes;
    public final View btnBestPriceNo;

    public BestPriceGuaranteeBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        stubRetry = new ViewStubProxy((ViewStub) root.findViewById(R.id.stub_retry));
        // Links the stub proxy to this binding, so a layout it inflates later belongs to the same
        // binding.
        stubRetry.setContainingBinding(this);
        progressBar = root.findViewById(R.id.progress_bar);
        layoutContent = root.findViewById(R.id.layout_content);
        textBestPriceGuarantee = (TextView) root.findViewById(R.id.text_best_price_guarantee);
        btnBestPriceYes = root.findViewById(R.id.btn_best_price_yes);
        btnBestPriceNo = root.findViewById(R.id.btn_best_price_no);
    }
}
