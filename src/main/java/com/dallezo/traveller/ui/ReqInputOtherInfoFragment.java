/*
 * Presents one customization's options as a grid of checkbox or radio buttons and keeps the chosen
 * options in selectedOptions. Arguments supply the title, icon, column count, choice mode,
 * customization and initial selection. A selection saved in the instance state takes precedence
 * over the argument one and is written back in onSaveInstanceState. onCreateView builds the rows
 * through createOptionViews, onClick keeps the list in step with the buttons, and buildPreference
 * hands the list out under the customization's id. ReqInputHotelFragment reuses these fields and
 * factory keys.
 */
package com.dallezo.traveller.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.CustomizeTripOptions.Customization;
import com.dallezo.traveller.model.CustomizeTripOptions.Option;
import com.dallezo.traveller.model.CustomizeTripOptions.Preference;
import com.dallezo.traveller.utils.UtilFunctions;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class ReqInputOtherInfoFragment extends ReqInputFragment implements View.OnClickListener{

    /**
     * Source of the displayed options, set from the "customization_option" argument.
     */
    protected Customization customization;
    /**
     * Options currently chosen; never null after onCreate.
     */
    protected ArrayList<Option> selectedOptions;
    protected String title;
    /**
     * -1 means no icon, and only positive ids are drawn beside the title.
     */
    protected int iconResId = -1;
    protected int columnCount = 2;
    /**
     * True inflates checkbox buttons and lets onClick keep several options. False inflates radio
     * buttons and keeps at most one.
     */
    private boolean multiChoice;
    protected ViewGroup optionsContainer;
    /**
     * The last button clicked, or initially the last pre-selected button found by
     * createOptionViews. In single-choice mode it is unchecked when a different button is clicked.
     */
    protected View selectedView;

    /**
     * The selected list and customization are wrapped with Parceler so they fit in the Bundle, and
     * onCreate unwraps them under the same keys.
     */
    public static ReqInputOtherInfoFragment newInstance(String title, int iconResId, int col, boolean isMultiChoice, List<Option> selectedOptions, Customization customization) {
        ReqInputOtherInfoFragment fragment = new ReqInputOtherInfoFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("icon_res_id", iconResId);
        args.putInt("column_count", col);
        args.putBoolean("isMultiChoice", isMultiChoice);
        args.putParcelable("selected_customization", Parcels.wrap(selectedOptions));
        args.putParcelable("customization_option", Parcels.wrap(customization));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A selection saved by onSaveInstanceState wins over the factory argument, so changes
        // survive recreation. Either may unwrap to null, which is replaced by an empty list below.
        if (savedInstanceState != null) {
            selectedOptions = (ArrayList<Option>) Parcels.unwrap(savedInstanceState.getParcelable("selected_options"));
        } else if (getArguments() != null) {
            selectedOptions = (ArrayList<Option>) Parcels.unwrap(getArguments().getParcelable("selected_customization"));
        }

        if (selectedOptions == null) {
            selectedOptions = new ArrayList<>(1);
        }

        if (getArguments() != null) {
            customization = (Customization) Parcels.unwrap(getArguments().getParcelable("customization_option"));
            title = getArguments().getString("title");
            iconResId = getArguments().getInt("icon_res_id", -1);
            multiChoice = getArguments().getBoolean("isMultiChoice", false);
            columnCount = getArguments().getInt("column_count");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_request_input_other, container, false);
        TextView tv = (TextView) rootView.findViewById(R.id.tv_title);
        tv.setText(title);
        // Icon ids of 0 or -1 leave the title without a drawable.
        if (iconResId > 0) {
            tv.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        }

        optionsContainer = (ViewGroup) rootView.findViewById(R.id.options_container);
        selectedView = createOptionViews(customization.options, selectedOptions, columnCount, optionsContainer, this);
        return rootView;
    }

    /**
     * Starts a new horizontal row every optionsPerRow buttons and gives each button weight 1
     * against a row weight sum of columnCount. With 5 options, 2 per row and columnCount 2, rows
     * start at i = 0, 2 and 4, and the last row holds one button at half width. Returns the last
     * button whose option is in selectedOptions, or null if there is none.
     */
    public View createOptionViews(List<Option> options, List<Option> selectedOptions, final int optionsPerRow, ViewGroup rootView, View.OnClickListener listener) {
        LinearLayout row = null;
        CompoundButton selectedView = null;
        final int size = options.size();
        Option option = null;
        CompoundButton optionButton = null;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutParams phoneCountryParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        phoneCountryParams.weight = 1f;
        for (int i = 0; i < size; i++) {
            if (i % optionsPerRow == 0) {
                row = new LinearLayout(getActivity());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setWeightSum(columnCount);
                // Each row gets a copy of rowParams made before the margin is set, so the first
                // row has no top margin and every later row has 4 dp.
                rootView.addView(row, new LayoutParams(rowParams));
                rowParams.topMargin = UtilFunctions.dpToPx(getActivity(), 4f);
            }
            option = options.get(i);
            // Inflated without a parent. phoneCountryParams, shared by all buttons, supplies zero
            // width and weight 1 when the button is added to the row.
            optionButton = (CompoundButton) inflater.inflate(multiChoice ? R.layout.btn_customize_option_check : R.layout.btn_customize_option_radio, null);
            optionButton.setId(UtilFunctions.generateId());
            optionButton.setText(" " + option.name + " ");
            optionButton.setFocusable(true);
            optionButton.setMaxLines(2);
            if (selectedOptions.contains(option)) {
                optionButton.setChecked(true);
                selectedView = optionButton;
            } else {
                optionButton.setChecked(false);
            }
            optionButton.setOnClickListener(listener);
            // The option is stored on the button so onClick can recover it.
            optionButton.setTag(R.id.tag_option, option);
            row.addView(optionButton, phoneCountryParams);
        }
        return selectedView;
    }

    @Override
    public void onClick(View view) {
        Option option = (Option) view.getTag(R.id.tag_option);
        CompoundButton optionButton = (CompoundButton) view;
        // In single choice, the list is emptied and the previously recorded button is unchecked
        // unless it is the one clicked. Clicking B while A is selected unchecks A and leaves [B].
        if (!multiChoice) {
            selectedOptions.clear();
            if (selectedView != null && !selectedView.equals(view)) {
                ((CompoundButton) selectedView).setChecked(false);
            }
        }
        // The click has already toggled the button's checked state, so a checked button adds its
        // option once and an unchecked one removes it. A radio button stays checked on a repeated
        // click, so its option is re-added after the clear.
        if((optionButton).isChecked() && !selectedOptions.contains(option)) {
            selectedOptions.add(option);
        } else {
            selectedOptions.remove(option);
        }
        selectedView = optionButton;
    }

    public Preference buildPreference() {
        Preference preference = new Preference();
        preference.customizationId = customization.id;
        // The preference holds the same list object, not a copy, so later clicks change it too.
        preference.options = selectedOptions;

        return preference;
    }

    /*
     * Make sure selected options are not lost in case Android terminates the activity and later recreates it (on
     * rotation for instance).
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "selected_options", the key onCreate reads first.
        outState.putParcelable("selected_options", Parcels.wrap(selectedOptions));
    }
}
