package unnamed;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dallezo.traveller.R;
import com.dallezo.traveller.view.QuantityView;

/**
 * Binding of the date step of the request form: the fixed, flexible and anytime choices, the
 * fixed-date texts, the month and week picker and the day count.
 */
public class ReqDateInputBinding extends StaticBinding {

    public static final int LAYOUT = R.layout.layout_req_date_input_new;

    public final TextView titleText;
    public final View clearText;
    public final View btnFixed;
    public final View btnFlexible;
    public final View btnAnytime;
    public final View noSelectionView;
    /** Holds the start, end and day count texts that ReqDateInputFragment.bindViews looks up. */
    public final View fixedDateLayout;
    public final View flexibleDateLayout;
    public final View monthPickerLabel;
    public final TextView monthPicker;
    public final CheckBox flexibleCheck;
    public final QuantityView daysPicker;

    public ReqDateInputBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        titleText = (TextView) root.findViewById(R.id.title_text);
        clearText = root.findViewById(R.id.clear_text);
        btnFixed = root.findViewById(R.id.btn_fixed);
        btnFlexible = root.findViewById(R.id.btn_flexible);
        btnAnytime = root.findViewById(R.id.btn_anytime);
        noSelectionView = root.findViewById(R.id.no_selection_view);
        fixedDateLayout = root.findViewById(R.id.fixed_date_layout);
        flexibleDateLayout = root.findViewById(R.id.flexible_date_layout);
        monthPickerLabel = root.findViewById(R.id.month_picker_label);
        monthPicker = (TextView) root.findViewById(R.id.month_picker);
        flexibleCheck = (CheckBox) root.findViewById(R.id.flexible_check);
        daysPicker = (QuantityView) root.findViewById(R.id.days_picker);
    }
}
