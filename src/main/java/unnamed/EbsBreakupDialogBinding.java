/*
 * Gives the fee breakdown dialog's views as final fields, each found once by id in the constructor
 * so callers don't search the view tree again.
 */
package unnamed;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallezo.traveller.R;

/**
 * Binding of the dialog that breaks down the convenience fee and checkout charges.
 */
public class EbsBreakupDialogBinding extends StaticBinding {

    public static final int LAYOUT = R.layout.ebs_breakup_dialog;

    public final LinearLayout breakupContainer;
    public final TextView cfeeText;
    public final TextView checkoutChargesText;
    public final View closeButton;
    public final TextView titleText;

    public EbsBreakupDialogBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // Each cast assumes the layout's view with that id has the matching type; an id missing
        // from the layout leaves its field null.
        breakupContainer = (LinearLayout) root.findViewById(R.id.breakup_container);
        cfeeText = (TextView) root.findViewById(R.id.cfee_text);
        checkoutChargesText = (TextView) root.findViewById(R.id.checkout_charges_text);
        closeButton = root.findViewById(R.id.close_button);
        titleText = (TextView) root.findViewById(R.id.title_text);
    }
}
