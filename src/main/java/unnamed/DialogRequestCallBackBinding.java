/*
 * Holds the views of the request call back dialog, each looked up once by id in the constructor,
 * so callers reach them as final fields instead of searching the view tree again.
 */
package unnamed;

import android.databinding.DataBindingComponent;
import android.databinding.ViewStubProxy;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.Spinner;

import com.dallezo.traveller.R;

/**
 * Binding of the request call back dialog.
 */
public class DialogRequestCallBackBinding extends StaticBinding {

    public static final int LAYOUT = R.layout.dialog_request_call_back;

    public final Spinner countrySpinner;
    public final ViewStubProxy stubView;
    public final View loadingLayout;
    public final View retryLayout;
    public final View successLayout;
    public final EditText phoneEditText;
    public final View requestButton;

    public DialogRequestCallBackBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        countrySpinner = (Spinner) root.findViewById(R.id.country_spinner);
        // The stub is wrapped in a ViewStubProxy and given this binding as its containing binding,
        // which the data binding library uses when the stub is later inflated.
        stubView = new ViewStubProxy((ViewStub) root.findViewById(R.id.stub_view));
        stubView.setContainingBinding(this);
        loadingLayout = root.findViewById(R.id.loading_layout);
        retryLayout = root.findViewById(R.id.retry_layout);
        successLayout = root.findViewById(R.id.success_layout);
        phoneEditText = (EditText) root.findViewById(R.id.phone_edit_text);
        requestButton = root.findViewById(R.id.request_button);
    }
}
