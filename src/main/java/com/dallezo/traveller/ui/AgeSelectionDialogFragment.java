/*
 * A full-screen dialog without a title where the user splits a given number of children across
 * three age bands using number pickers. newInstance packs the child count and any earlier choices
 * into the arguments, and onCreate unwraps them. setupPickers seeds each picker from the options
 * with ids 29, 30 and 31 and keeps three fields in step with the pickers. Done accepts only when
 * the three values add up to the child count, or when the count is zero. It then rebuilds the
 * option list and hands it to the listener found in onAttach, which is the parent fragment first
 * and otherwise the activity.
 */
package com.dallezo.traveller.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.CustomizeTripOptions.Option;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class AgeSelectionDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private OnAgeSelectionListener listener;

    private NumberPicker infantPicker;
    private NumberPicker toddlerPicker;
    private NumberPicker childPicker;

    /**
     * Each field holds how many children fall in its band; isCountValid compares their sum with
     * childCount.
     */
    protected int infantAge = 0, toddlerAge = 0, childAge = 0;
    /**
     * Stays -1 until onCreate reads the count from the arguments.
     */
    private int childCount = -1;

    private ArrayList<Option> selectedOptions;

    //Required by framework

    public AgeSelectionDialogFragment() {

    }

    /**
     * The options are wrapped with Parceler so that the list survives in the arguments when the
     * dialog is recreated.
     */
    public static AgeSelectionDialogFragment newInstance(int childCount, List<Option> selectedOptions) {
        AgeSelectionDialogFragment fragment = new AgeSelectionDialogFragment();
        Bundle args = new Bundle(1);
        args.putInt(ARG_CHILD_COUNT, childCount);
        args.putParcelable(ARG_SELECTED_CHILD_AGE, Parcels.wrap(selectedOptions));
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        childCount = args.getInt(ARG_CHILD_COUNT);
        // May be null; setupPickers replaces a null list with an empty one before it is used.
        selectedOptions = Parcels.unwrap(args.getParcelable(ARG_SELECTED_CHILD_AGE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Make dialog without title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.fullscreen_dialog_done, container, false);
        rootView.findViewById(R.id.button_dismiss).setOnClickListener(this);
        rootView.findViewById(R.id.button_done).setOnClickListener(this);
        setupPickers(rootView);

        return rootView;
    }

    /**
     * Options with any other id are ignored, and for a repeated id the last one wins. Each picker
     * allows 0 to 40 and wraps around at the ends.
     */
    public void setupPickers(View rootView) {
        if (selectedOptions == null) {
            selectedOptions = new ArrayList<>(3);
        }

        for (Option option : selectedOptions) {

            if (option.optionId == 29) {
                infantAge = UtilFunctions.parseChildCount(option);
            } else if (option.optionId == 30) {
                toddlerAge = UtilFunctions.parseChildCount(option);
            } else if (option.optionId == 31) {
                childAge = UtilFunctions.parseChildCount(option);
            }
        }

        infantPicker = (NumberPicker) rootView.findViewById(R.id.numberPicker0);
        infantPicker.setMinValue(0);
        infantPicker.setMaxValue(40);
        infantPicker.setWrapSelectorWheel(true);
        // The listener writes into the field, so whatever the field holds when Done is tapped is
        // the picker's latest value.
        infantPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int i, int newVal) {
                infantAge = newVal;
            }
        });
        infantPicker.setValue(infantAge);

        toddlerPicker = (NumberPicker) rootView.findViewById(R.id.numberPicker1);
        toddlerPicker.setMinValue(0);
        toddlerPicker.setMaxValue(40);
        toddlerPicker.setWrapSelectorWheel(true);
        toddlerPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int i, int newVal) {
                toddlerAge = newVal;
            }
        });
        toddlerPicker.setValue(toddlerAge);

        childPicker = (NumberPicker) rootView.findViewById(R.id.numberPicker2);
        childPicker.setMinValue(0);
        childPicker.setMaxValue(40);
        childPicker.setWrapSelectorWheel(true);
        childPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int i, int newVal) {
                childAge = newVal;
            }
        });
        childPicker.setValue(childAge);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The parent fragment is preferred so that a dialog shown from a fragment reports to that
        // fragment. If neither host implements the interface, attaching fails at once with a
        // ClassCastException.
        if (getParentFragment() != null
                && getParentFragment() instanceof OnAgeSelectionListener) {
            listener = (OnAgeSelectionListener) getParentFragment();

        } else if (activity instanceof OnAgeSelectionListener) {
            listener = (OnAgeSelectionListener) activity;

        } else {
            throw new ClassCastException(activity.toString()
                    + " must implement OnAgeSelectionListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a Done tap after detaching cannot call into the old host.
        listener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_dismiss:
                dismiss();
                break;

            case R.id.button_done:
                // An invalid split keeps the dialog open and shows a toast instead.
                if (isCountValid()) {
                    if (listener != null) {
                        listener.onAgeSelected(buildSelectedOptions());
                    }
                    dismiss();
                } else {
                    Toast.makeText(getActivity().getApplication(),
                            R.string.child_age_not_selected, Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }


    public boolean isCountValid() {
        // A count of zero accepts any picker values. For count 3, the values 1, 0, 2 add up to 3
        // and pass, while 1, 1, 0 add up to 2 and are rejected.
        if (childCount == 0) {
            return true;
        }
        return (toddlerAge + infantAge + childAge) == childCount;
    }


    /**
     * Clears and refills the list set in onCreate or setupPickers, so setupPickers must have run
     * first. Bands with a value of 0 are left out. For values 1, 0, 2 the result is option 29 with
     * val ["1"] and option 31 with val ["2"].
     */
    public ArrayList<Option> buildSelectedOptions() {
        selectedOptions.clear();
        Option selectedOption;

        if (infantAge > 0) {
            selectedOption = new Option();
            selectedOption.name = "0-2 yrs";
            selectedOption.optionId = 29;
            selectedOption.val.add("" + infantAge);
            selectedOptions.add(selectedOption);
        }

        if (toddlerAge > 0) {
            selectedOption = new Option();
            selectedOption.name = "2-5 yrs";
            selectedOption.optionId = 30;
            selectedOption.val.add("" + toddlerAge);
            selectedOptions.add(selectedOption);
        }

        if (childAge > 0) {
            selectedOption = new Option();
            selectedOption.name = "5-12 yrs";
            selectedOption.optionId = 31;
            selectedOption.val.add("" + childAge);
            selectedOptions.add(selectedOption);
        }

        return selectedOptions;
    }

    /**
     * Argument keys shared by newInstance and onCreate.
     */
    public static final String ARG_CHILD_COUNT = "child_count";
    public static final String ARG_SELECTED_CHILD_AGE = "arg_selected_child_age";

    /**
     * Implemented by the host fragment or activity, which receives the rebuilt option list when
     * Done passes validation.
     */
    public interface OnAgeSelectionListener {
        void onAgeSelected(ArrayList<Option> options);
    }
}
