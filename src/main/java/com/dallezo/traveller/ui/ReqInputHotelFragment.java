/*
 * Shows hotel choices as toggle buttons and turns the selection into preference lists for the
 * parent form. It extends the generic option fragment and adds a second customization. That
 * customization's second option acts as a "Not Required" choice, appended to the first
 * customization's options when it is not already there. A click toggles a button's look and the
 * option's membership in selectedOptions, and keeps "Not Required" exclusive of the other choices.
 * It then rebuilds the preferences and emits them to the subscriber the parent
 * RequestForm2Fragment supplies. Each refresh cancels the previous subscription, and onDestroy
 * cancels the last one.
 */
package com.dallezo.traveller.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.CustomizeTripOptions.Customization;
import com.dallezo.traveller.model.CustomizeTripOptions.Option;
import com.dallezo.traveller.model.CustomizeTripOptions.Preference;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;
import rx.Observable;
import rx.Subscription;

/**
 * Hotel input fragment
 * <p>
 * Use the {@link ReqInputHotelFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ReqInputHotelFragment extends ReqInputOtherInfoFragment {
    /**
     * Second customization, read from the "isIncluded" argument. Its option 0 accompanies real
     * choices and its option 1 is the not-required choice.
     */
    private Customization customization2;
    /**
     * Subscription from the latest refreshPreferences call, kept so the next refresh or onDestroy
     * can unsubscribe it.
     */
    private Subscription subscription;
    /**
     * The entry in customization.options that means not required; selectedOptions is checked
     * against it throughout.
     */
    private Option notRequiredOption;

    /**
     * Bundles the same arguments as the parent factory plus the not-required flag and a second
     * customization. c1 becomes the parent's customization, and c2 becomes customization2 in
     * onCreate.
     */
    public static ReqInputHotelFragment newInstance(String title, int iconResId, int col,
                                                    boolean isMultiChoice, boolean isNotRequired, List<Option> selectedOptions, Customization c1, Customization c2) {
        ReqInputHotelFragment fragment = new ReqInputHotelFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("icon_res_id", iconResId);
        args.putInt("column_count", col);
        args.putBoolean("isMultiChoice", isMultiChoice);
        args.putBoolean("isNotRequired", isNotRequired);
        args.putParcelable("selected_customization", Parcels.wrap(selectedOptions));
        args.putParcelable("customization_option", Parcels.wrap(c1));
        args.putParcelable("isIncluded", Parcels.wrap(c2));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already filled customization and selectedOptions, so the lookup below
        // can search customization.options.
        customization2 = (Customization) Parcels.unwrap(getArguments().getParcelable("isIncluded"));
        // Looks for customization2's second option among the displayed options. indexOf uses
        // Option equality, so an equal entry already there is reused instead of being added twice.
        int index = customization.options.indexOf(customization2.options.get(1));
        if (index == -1) {
            // Not present: the same object is renamed and appended, so
            // customization2.options.get(1) now carries the name "Not Required" too.
            notRequiredOption = customization2.options.get(1);
            notRequiredOption.name = "Not Required";
            customization.options.add(notRequiredOption);

        } else {
            // Present: the displayed list's own instance becomes notRequiredOption.
            notRequiredOption = customization.options.get(index);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_request_input_hotel, container, false);
        TextView tv = (TextView) rootView.findViewById(R.id.tv_title);
        tv.setText(title);
        if (iconResId > 0) {
            tv.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        }

        // With the not-required flag set and the not-required option in the incoming selection,
        // every other option is dropped, so the screen opens with only that one chosen. For
        // example, [A, NotRequired] becomes [NotRequired].
        boolean isNotRequired = getArguments().getBoolean("isNotRequired", false);
        boolean hasNotRequired = selectedOptions.contains(notRequiredOption);
        if (isNotRequired && hasNotRequired) {
            selectedOptions.clear();
            selectedOptions.add(notRequiredOption);
        }

        optionsContainer = (ViewGroup) rootView.findViewById(R.id.options_container);
        // Buttons are built through addOptionButtons, not the parent's createOptionViews, and the
        // returned view is kept as selectedView.
        selectedView = addOptionButtons(customization.options, selectedOptions, columnCount,
                optionsContainer, this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Emits preferences for the initial selection once the activity is created. The parent
        // fragment must be a RequestForm2Fragment, or the cast in refreshPreferences throws
        // ClassCastException.
        refreshPreferences();
    }

    @Override
    public void onClick(View view) {
        // The selected-state tag is absent before a button's first click, and that click is
        // treated as going from unselected to selected.
        Object o = view.getTag(R.id.tag_is_option_selected);
        Option option = (Option) view.getTag(R.id.tag_option);
        boolean isOptionSelected = true;
        if (o == null) {
            // A red background with white text marks a selected button; the plain background with
            // the button_selected color marks an unselected one.
            view.setBackgroundResource(R.drawable.bg_option_button_red);
            ((TextView) view).setTextColor(Color.WHITE);
        } else {
            boolean wasSelected = (Boolean) view.getTag(R.id.tag_is_option_selected);
            if (wasSelected) {
                view.setBackgroundResource(R.drawable.bg_option_button);
                ((TextView) view).setTextColor(getResources().getColor(R.color.button_selected));
            } else {
                view.setBackgroundResource(R.drawable.bg_option_button_red);
                ((TextView) view).setTextColor(Color.WHITE);
            }
            // Flips the stored state, so successive clicks on one button alternate true, false,
            // true.
            isOptionSelected = !wasSelected;
        }
        view.setTag(R.id.tag_is_option_selected, isOptionSelected);

        // The option's membership in selectedOptions is toggled on its own, not derived from
        // isOptionSelected.
        if (selectedOptions.contains(option))
            selectedOptions.remove(option);
        else
            selectedOptions.add(option);

        // Choosing not-required leaves it as the sole selection, and choosing any other option
        // drops not-required. For example, with [NotRequired] selected, clicking A gives
        // [NotRequired, A] after the toggle, then [A] here. updateButtonStates receives the
        // trimmed list and the container in both cases.
        if (option.equals(notRequiredOption) && isOptionSelected) {
            selectedOptions.clear();
            selectedOptions.add(option);
            updateButtonStates(selectedOptions, optionsContainer);
        } else if (selectedOptions.contains(notRequiredOption)) {
            selectedOptions.remove(notRequiredOption);
            updateButtonStates(selectedOptions, optionsContainer);
        }
        // Every click, including a deselection, sends the preferences again.
        refreshPreferences();
    }


    /**
     * Unsubscribes the earlier emission before storing the new one.
     */
    protected void refreshPreferences() {
        if (subscription != null)
            subscription.unsubscribe();

        ArrayList<Preference> preferences = buildPreferences();
        // An empty selection is reported the same way as not-required: one preference for
        // customization2 with its second option.
        if (preferences.size() == 0) {
            Preference preference = new Preference();
            preference.customizationId = customization2.id;
            preference.options.add(customization2.options.get(1));
            preferences.add(preference);
        }

        // Observable.just emits the whole list as one item to the subscriber returned by the
        // parent fragment's fetchCustomizeOptions.
        subscription = Observable.just(preferences)
                .subscribe(((RequestForm2Fragment) getParentFragment()).fetchCustomizeOptions());
    }

    /**
     * Returns zero, one or two preferences. Not-required selected gives one: customization2 with
     * its option 1. Otherwise, selections A and B give two: customization2 with option 0, then
     * customization with A and B. An empty selection gives an empty list.
     */
    public ArrayList<Preference> buildPreferences() {
        ArrayList<Preference> preferences = new ArrayList<>(2);
        Preference preference = new Preference();
        preference.customizationId = customization2.id;
        if (selectedOptions.contains(notRequiredOption)) {
            preference.options.add(customization2.options.get(1));
            preferences.add(preference);
        } else {
            if (selectedOptions.size() > 0) {
                preference.options.add(customization2.options.get(0));
                preferences.add(preference);

                preference = new Preference();
                preference.customizationId = customization.id;
                preference.options.addAll(selectedOptions);
                preferences.add(preference);
            }
        }
        return preferences;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any pending emission when the fragment is destroyed.
        if (subscription != null)
            subscription.unsubscribe();
    }
}
