/*
 * Lets the user pick adult and child counts from rows of number buttons and, when there are
 * children, split them across infant, toddler and child age groups. onCreate reads the counts and
 * the age-group options from saved state or arguments, onCreateView builds the view from them, and
 * onSaveInstanceState stores them again. AgeSelectionDialogFragment edits the options and hands
 * them back through onAgeSelected, and any change to the child count discards them. Callers read
 * the counts through the getters and check them with hasValidAgeSelection.
 */
package com.dallezo.traveller.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.CustomizeTripOptions.Customization;
import com.dallezo.traveller.model.CustomizeTripOptions.Option;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.TTTextView;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.Parcels;

public class ReqTravelerInputFragment extends ReqInputFragment implements View.OnClickListener, AgeSelectionDialogFragment.OnAgeSelectionListener {
    private static final String ARG_TRAVELLER_ADULT = "adults";
    private static final String ARG_TRAVELLER_CHILD = "child";
    private static final String ARG_SELECTED_CHILD_AGE = "arg_selected_child_age";

    private int selectedAdults = 0;
    private int selectedChildren = 0;
    private View selectedAdultView;
    private View selectedChildView;

    private Button addAgeButton;
    private Button childAgeButton;
    private Button toddlerAgeButton;
    private Button infantAgeButton;

    /**
     * Holds the age-group options; onCreate makes it non-null, but its options list may be null
     * until age groups are shown or chosen.
     */
    private Customization childOptions = null;

    public LinearLayout ageContainer;

    /**
     * Takes the tapped button's integer tag as the adult count and moves the highlight. The old
     * button gets a transparent background and the inherited textColor, and the new one gets the
     * purple background and white text.
     */
    private View.OnClickListener adultCountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            selectedAdults = (int) view.getTag();

            if (selectedAdultView != null) {
                selectedAdultView.setBackgroundResource(R.drawable.transparent_bg);
                ((TTTextView) selectedAdultView).setTextColor(textColor);
            }

            selectedAdultView = view;

            selectedAdultView.setBackgroundResource(R.drawable.rounded_corner_purple_small);
            ((TTTextView) selectedAdultView).setTextColor(0xFFFFFFFF);
        }
    };

    /**
     * Handles the highlight as for adults, but a new child count also voids the age split. The age
     * section shows only for counts above zero, the group buttons are reset and hidden behind the
     * add button, and the options are cleared and set to null, so the next dialog receives null.
     */
    private View.OnClickListener childCountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            selectedChildren = (int) view.getTag();

            if (selectedChildView != null) {
                selectedChildView.setBackgroundResource(R.drawable.transparent_bg);
                ((TTTextView) selectedChildView).setTextColor(textColor);
            }

            if (selectedChildren > 0) {
                ageContainer.setVisibility(View.VISIBLE);
            } else {
                ageContainer.setVisibility(View.GONE);
            }

            selectedChildView = view;

            selectedChildView.setBackgroundResource(R.drawable.rounded_corner_purple_small);
            ((TTTextView) selectedChildView).setTextColor(0xFFFFFFFF);

            resetAgeButtons();

            infantAgeButton.setVisibility(View.GONE);
            toddlerAgeButton.setVisibility(View.GONE);
            childAgeButton.setVisibility(View.GONE);
            addAgeButton.setVisibility(View.VISIBLE);

            if (childOptions.options != null) {
                childOptions.options.clear();
                childOptions.options = null;
            }
        }
    };

    /**
     * customizations may be null; onCreate then creates an empty one.
     */
    public static ReqTravelerInputFragment newInstance(Customization customizations, int adults, int child) {
        ReqTravelerInputFragment fragment = new ReqTravelerInputFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TRAVELLER_ADULT, adults);
        args.putInt(ARG_TRAVELLER_CHILD, child);
        args.putParcelable(ARG_SELECTED_CHILD_AGE, Parcels.wrap(customizations));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Saved state takes precedence over arguments, so choices survive recreation; missing
        // argument keys default to 2 adults and 0 children.
        if (savedInstanceState != null) {
            selectedAdults = savedInstanceState.getInt("selected_adult");
            selectedChildren = savedInstanceState.getInt("selected_child");
            childOptions = Parcels.unwrap(savedInstanceState.getParcelable("selected_child_options"));
        } else if (args != null) {
            selectedAdults = args.getInt(ARG_TRAVELLER_ADULT, 2);
            selectedChildren = args.getInt(ARG_TRAVELLER_CHILD, 0);
            childOptions = Parcels.unwrap(args.getParcelable(ARG_SELECTED_CHILD_AGE));
        }
        // A Customization with id 7 is created when neither source gave one, so the listeners and
        // dialogs can use childOptions without null checks.
        if (childOptions == null) {
            childOptions = new Customization();
            childOptions.id = 7;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_req_input_m_traveler_ele, container, false);

        LinearLayout adult = (LinearLayout) view.findViewById(R.id.adult_container);
        // Existing children of the container are removed before the 0 to 20 buttons are added, and
        // the view that addNumberButtons returns becomes the highlighted selection.
        adult.removeAllViews();
        selectedAdultView = addNumberButtons(0, 20, selectedAdults, adult, adultCountClickListener);

        LinearLayout child = (LinearLayout) view.findViewById(R.id.child_container);
        child.removeAllViews();
        selectedChildView = addNumberButtons(0, 20, selectedChildren, child, childCountClickListener);

        ageContainer = (LinearLayout) view.findViewById(R.id.age_container);

        TextView infoLabel = (TextView) view.findViewById(R.id.age_info_label);
        String infoText = getString(R.string.msg_to_help_us_to_find_best_tours_for_you);
        infoLabel.setText(infoText);

        addAgeButton = (Button) view.findViewById(R.id.add_age_button);
        // Opens the age dialog with the current child count and options; the result arrives in
        // onAgeSelected.
        addAgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AgeSelectionDialogFragment.newInstance(selectedChildren, childOptions.options)
                        .show(ReqTravelerInputFragment.this.getChildFragmentManager(), AgeSelectionDialogFragment.class.getSimpleName());

            }
        });

        infantAgeButton = (Button) view.findViewById(R.id.infant_age_button);
        toddlerAgeButton = (Button) view.findViewById(R.id.toddler_age_button);
        childAgeButton = (Button) view.findViewById(R.id.child_age_button);

        infantAgeButton.setOnClickListener(this);
        toddlerAgeButton.setOnClickListener(this);
        childAgeButton.setOnClickListener(this);

        // When a child count is restored, the age section and the group buttons are shown at once.
        if (selectedChildren > 0) {
            ageContainer.setVisibility(View.VISIBLE);
            showAgeOptions();
        }

        HorizontalScrollView scrollView = (HorizontalScrollView) view.findViewById(R.id.adult_scroll_view);
        scrollToView(scrollView, selectedAdultView);

        scrollView = (HorizontalScrollView) view.findViewById(R.id.child_scroll_view);
        scrollToView(scrollView, selectedChildView);

        return view;
    }

    /**
     * Creates the options list on first use, then labels each group button from the option with
     * the matching id, using its name and its first val as a child count. Groups with no matching
     * option keep their current text. All three group buttons then replace the add button.
     */
    public void showAgeOptions() {
        if (childOptions.options == null) {
            childOptions.options = new ArrayList<>(3);
        }

        // option ids 29, 30 and 31 are the infant, toddler and child age groups
        Iterator<Option> iterator = childOptions.options.iterator();
        while (iterator.hasNext()) {
            Option option = iterator.next();
            if (option.optionId == 29) {
                infantAgeButton.setText("Age " + option.name + " - " + formatAgeLabel(option.val.get(0)));
            } else if (option.optionId == 30) {
                toddlerAgeButton.setText("Age " + option.name + " - " + formatAgeLabel(option.val.get(0)));
            } else if (option.optionId == 31) {
                childAgeButton.setText("Age " + option.name + " - " + formatAgeLabel(option.val.get(0)));
            }
        }

        infantAgeButton.setVisibility(View.VISIBLE);
        toddlerAgeButton.setVisibility(View.VISIBLE);
        childAgeButton.setVisibility(View.VISIBLE);
        addAgeButton.setVisibility(View.GONE);

    }

    /**
     * Age text that is not a number is logged and counted as 0. The count both chooses the plural
     * form and fills in the number.
     */
    private String formatAgeLabel(String age) {
        int count = 0;
        try {
            count = Integer.parseInt(age);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return getActivity().getResources().getQuantityString(R.plurals.number_child, count, count);
    }

    /**
     * Default labels for the groups; showAgeOptions overwrites those that have a matching option.
     */
    private void resetAgeButtons() {
        infantAgeButton.setText("Age 0-2 yrs - 0 Child");
        toddlerAgeButton.setText("Age 2-5 yrs - 0 Child");
        childAgeButton.setText("Age 5-12 yrs - 0 Child");
    }

    public int getSelectedAdults() {
        return selectedAdults;
    }

    public int getSelectedChildren() {
        return selectedChildren;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_adult", getSelectedAdults());
        outState.putInt("selected_child", getSelectedChildren());
        // The options are first normalised by saveAgeCounts, so each restored option holds a
        // single count.
        outState.putParcelable("selected_child_options", Parcels.wrap(saveAgeCounts()));
    }

    /**
     * Replaces each option's val list with the single count that parseChildCount gives for it, as
     * a string; the count is read before val is cleared. Returns the same childOptions object,
     * whose options may be null.
     */
    public Customization saveAgeCounts() {

        if (childOptions != null && childOptions.options != null) {
            for (Option option : childOptions.options) {
                final int count = UtilFunctions.parseChildCount(option);
                option.val.clear();
                option.val.add(count + "");
            }
        }

        return childOptions;
    }

    /**
     * Replaces the options with the dialog's list and resets the labels before showAgeOptions, so
     * groups missing from the new list don't keep stale counts.
     */
    @Override
    public void onAgeSelected(ArrayList<Option> options) {
        childOptions.options = options;
        resetAgeButtons();
        showAgeOptions();
    }

    /**
     * Each of the three group buttons reopens the same dialog with the current count and options;
     * other views do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.infant_age_button:
            case R.id.toddler_age_button:
            case R.id.child_age_button:
                AgeSelectionDialogFragment.newInstance(selectedChildren, childOptions.options)
                        .show(this.getChildFragmentManager(), AgeSelectionDialogFragment.class.getSimpleName());
                break;
        }
    }

    /**
     * True when there are no children, or when the option counts add up to the chosen child count.
     * With children but null options the sum is 0 and the check fails. For example, 3 children
     * split 1 and 2 passes, while a split of 1 and 1 fails.
     */
    public boolean hasValidAgeSelection() {
        boolean error = true;
        if (selectedChildren != 0) {
            int count = 0;
            if (childOptions != null && childOptions.options != null) {
                for (Option option : childOptions.options) {
                    count += UtilFunctions.parseChildCount(option);
                }
            }
            error = selectedChildren == count;
        }

        return error;
    }
}
