/*
 * Looks up the phone layout's three views once, in the constructor, and keeps them in final fields
 * so callers reach them directly instead of searching the view tree again.
 */
package unnamed;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dallezo.traveller.R;

/**
 * Binding of the phone number step of the request form.
 */
public class RequestPhoneBinding extends StaticBinding {

    public static final int LAYOUT = R.layout.ftr_phone_input;

    public final Spinner countrySpinner;
    public final EditText phoneInput;
    public final View continueButton;

    public RequestPhoneBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // The casts throw ClassCastException if the layout gives these ids views of other types.
        countrySpinner = (Spinner) root.findViewById(R.id.country_spinner);
        phoneInput = (EditText) root.findViewById(R.id.phone_input);
        continueButton = root.findViewById(R.id.continue_button);
    }
}
