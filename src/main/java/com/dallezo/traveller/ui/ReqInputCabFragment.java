/*
 * Shows a cab choice as a single-select pair of buttons and, under it, rows of multi-select value
 * buttons for the options with ids 11, 12 and 89. The chosen cab option and the picked values are
 * combined by buildPreferences. onCreate reads the arguments and any saved cab choice.
 * onCreateView builds both button groups and then re-marks the saved values, so the rows must
 * exist before markSelected runs. The two click listeners keep the widget tags, cabOption and
 * selectedOptions in step. onSaveInstanceState stores the same two values that onCreate and
 * onCreateView read back.
 */
package com.dallezo.traveller.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.CustomizeTripOptions;
import com.dallezo.traveller.view.TTButton;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class ReqInputCabFragment extends ReqInputFragment {

  /**
   * Customization whose options become the multi-select rows; its id tags the second preference
   * built by buildPreferences.
   */
  protected CustomizeTripOptions.Customization customization;
  /**
   * Values the user picked, one Option copy per option id, each holding only its selected strings
   * in val.
   */
  protected ArrayList<CustomizeTripOptions.Option> selectedOptions;
  /**
   * Customization holding the cab choices; the code reads its options at index 0 and 1 only.
   */
  private CustomizeTripOptions.Customization includedCustomization;
  private LinearLayout container;
  /**
   * Currently chosen cab option; null only while no cab type is known, which makes
   * buildPreferences return null.
   */
  private CustomizeTripOptions.Option cabOption;
  /**
   * 1 when the option at index 0 is chosen, 0 when the option at index 1 is chosen, -1 when
   * unknown.
   */
  private int cabType;
  private View extraView;
  private View selectedView;
  private View.OnClickListener singleSelectListener = new View.OnClickListener() {
    @Override public void onClick(View view) {
      // Tapping the button that is already chosen does nothing, so one cab option stays chosen.
      if (view.equals(selectedView)) return;
      final boolean selected = (view.getTag(R.id.cab_option) == null ? false : (Boolean) view
          .getTag(R.id.cab_option));
      if (selected) {
        view.setBackgroundResource(R.drawable.b_bg_unselected);
        ((TextView) view).setTextColor(
            getResources().getColor(R.color.red_ttButton_bg_unselected));
      } else {
        view.setBackgroundResource(R.drawable.b_bg_selected);
        ((TextView) view).setTextColor(Color.WHITE);
      }
      view.setTag(R.id.cab_option, !selected);

      // Clears the previously chosen button so at most one cab button is highlighted.
      if (selectedView != null && !view.equals(selectedView)) {
        selectedView.setTag(R.id.cab_option, false);
        selectedView.setBackgroundResource(R.drawable.b_bg_unselected);
        ((TextView) selectedView).setTextColor(
            getResources().getColor(R.color.red_ttButton_bg_unselected));
      }
      selectedView = view;
      // Example: after picking the option with id 99, extraView is hidden and cabOption becomes
      // options.get(0). Any other outcome clears every picked value, resets the row buttons and
      // shows extraView again, with cabOption set to options.get(1).
      if (((CustomizeTripOptions.Option) selectedView.getTag(R.id.customization_option)).optionId
          == 99 && !selected) {
        extraView.setVisibility(View.INVISIBLE);
        cabOption = includedCustomization.options.get(0);
      } else {
        selectedOptions.clear();
        resetButtons();
        extraView.setVisibility(View.VISIBLE);
        cabOption = includedCustomization.options.get(1);
      }
    }
  };
  private View.OnClickListener multiSelectListener = new View.OnClickListener() {
    @Override public void onClick(View view) {
      final boolean selected = (view.getTag(R.id.cab_option) == null ? false : (Boolean) view
          .getTag(R.id.cab_option));
      // A selected button is deselected by removing its value from the matching entry in
      // selectedOptions. The entry is dropped once its last value is gone, so no empty entries are
      // left.
      if (selected) {
        CustomizeTripOptions.Option neoptopn = (CustomizeTripOptions.Option) view
          .getTag(R.id.customization_option);
        String val = (String) view.getTag(R.id.cust_value);
        int position = selectedOptions.indexOf(neoptopn);
        if(position >= 0){
          CustomizeTripOptions.Option displayOption = selectedOptions.get(position);
          if(displayOption.val.contains(val)){
            displayOption.val.remove(val);
            if(displayOption.val.size() == 0){
              selectedOptions.remove(position);
            }
          }
        }
        view.setBackgroundResource(R.drawable.b_bg_unselected);
        ((TextView) view).setTextColor(getResources().getColor(R.color.red_ttButton_bg_unselected));
        view.setTag(R.id.cab_option, false);
      } else {
        CustomizeTripOptions.Option neoptopn = (CustomizeTripOptions.Option) view
            .getTag(R.id.customization_option);
        String val = (String) view.getTag(R.id.cust_value);
        // indexOf uses Option.equals, so an entry restored from saved state still matches the
        // Option tagged on the button.
        int position = selectedOptions.indexOf(neoptopn);
        CustomizeTripOptions.Option displayOption = null;
        if(position >= 0){
          displayOption = selectedOptions.get(position);
        }else{
          // The first value for an option gets a new Option that copies only name, optionId and
          // misc, so selectedOptions never holds the button's own Option or its full value list.
          displayOption = new CustomizeTripOptions.Option();
          displayOption.name = neoptopn.name;
          displayOption.optionId = neoptopn.optionId;
          displayOption.misc = neoptopn.misc;
          selectedOptions.add(displayOption);
        }
        if(!displayOption.val.contains(val))
          displayOption.val.add(val);
        view.setBackgroundResource(R.drawable.b_bg_selected);
        ((TextView) view).setTextColor(Color.WHITE);
        view.setTag(R.id.cab_option, !selected);

        // addOptionViews always passes true here, so every row acts as a radio group. Example:
        // with "3" picked in a row of "2","3","4", tapping "4" unhighlights the other buttons and
        // leaves only "4" in the entry's val.
        if ((Boolean) view.getTag(R.id.cab_option_singleSelect)) {
          ViewGroup vg = (ViewGroup) view.getParent();
          for (int i = 0; i < vg.getChildCount(); i++) {
            View view1 = vg.getChildAt(i);
            if (!view1.equals(view)) {
              view1.setBackgroundResource(R.drawable.b_bg_unselected);
              ((TextView) view1).setTextColor(
                  getResources().getColor(R.color.red_ttButton_bg_unselected));
              view1.setTag(R.id.cab_option, false);
              val = (String) view1.getTag(R.id.cust_value);
              String v = val.trim();
              if(displayOption.val.contains(v)){
                displayOption.val.remove(val);
              }
            }
          }
        }
      }
    }
  };

  /**
   * Arguments go into the bundle under the keys that onCreate reads. isSelected becomes cabType: 1
   * chooses options.get(0), 0 chooses options.get(1), any negative value leaves no cab chosen.
   */
  public static ReqInputCabFragment newInstance(List<CustomizeTripOptions.Option> selectedOptions, int isSelected,
      CustomizeTripOptions.Customization customization,
      CustomizeTripOptions.Customization isIncluded) {
    ReqInputCabFragment fragment = new ReqInputCabFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("selected_customization",
            Parcels.wrap(selectedOptions));
    bundle.putParcelable("customization_option", Parcels.wrap(customization));
    bundle.putInt("cab", isSelected);
    bundle.putParcelable("isIncluded", Parcels.wrap(isIncluded));
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    selectedOptions = (ArrayList<CustomizeTripOptions.Option>) Parcels.unwrap(getArguments().getParcelable(
            "selected_customization"));
    customization = (CustomizeTripOptions.Customization) Parcels.unwrap(getArguments().getParcelable(
            "customization_option"));
    includedCustomization = (CustomizeTripOptions.Customization) Parcels
        .unwrap(getArguments().getParcelable("isIncluded"));
    // A cab option saved by onSaveInstanceState overrides the cab value from the arguments.
    if (savedInstanceState != null) {
      cabOption = (CustomizeTripOptions.Option) Parcels.unwrap(savedInstanceState.getParcelable("boolean_cab"));
    }
    if (cabOption != null) {
      cabType = cabOption.optionId == 99 ? 1 : 0;
    } else {
      cabType = getArguments().getInt("cab", -1);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_req_input_cab, container, false);
    this.container = (LinearLayout) view.findViewById(R.id.customizationsLayout);
    extraView = view.findViewById(R.id.space_extra);
    LinearLayout cabLayout = (LinearLayout) view.findViewById(R.id.cab_layout);
    // One-element list holding only cabOption, so addOptionButtons highlights just that cab button
    // and returns it as selectedView.
    List<CustomizeTripOptions.Option> selectedHack;
    selectedHack = new ArrayList<CustomizeTripOptions.Option>(1);
    if (cabOption != null) {
      cabType = cabOption.optionId == 99 ? 1 : 0;
    }
    if (cabType >= 0) {
      // With no saved choice, cabType picks the default: 1 maps to index 0 and 0 maps to index 1,
      // the same pairing the single-select listener uses.
      cabOption = cabOption == null ? includedCustomization.options.get(cabType == 1 ? 0 : 1) : cabOption;
      selectedHack.add(cabOption);
    }
    //mark extra view visible or not
    extraView.setVisibility(cabType > 0 ? View.INVISIBLE : View.VISIBLE);

    selectedView = addOptionButtons(includedCustomization.options, selectedHack,
        2, cabLayout, singleSelectListener);

    // The rows are built before selectedOptions is resolved; values saved in the instance state
    // replace those from the arguments.
    addOptionViews(this.container, customization.options);
    if (savedInstanceState != null) {
      selectedOptions = (ArrayList<CustomizeTripOptions.Option>) Parcels
          .unwrap(savedInstanceState.getParcelable("selected_cab_inputs"));
    } else if (selectedOptions == null) {
      selectedOptions = new ArrayList<CustomizeTripOptions.Option>();
    }
    // Re-highlights the buttons for the restored values; this needs the rows that addOptionViews
    // just built.
    markSelected(selectedOptions);
    return view;
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("boolean_cab", Parcels.wrap(cabOption));
    outState.putParcelable("selected_cab_inputs", Parcels.wrap(selectedOptions));
  }

  /**
   * Only options with id 11, 12 or 89 get a row; any other id is skipped and gets no buttons.
   */
  private void addOptionViews(LinearLayout container, List<CustomizeTripOptions.Option> options) {
    LayoutInflater inflater = LayoutInflater.from(getActivity());
    for (CustomizeTripOptions.Option option : options) {
      View layout = null;
      switch (option.optionId) {
        case 11: //star lvel
          layout = inflater.inflate(R.layout.row_customisation, container, false);
          TextView customisation = (TextView) layout.findViewById(R.id.tv_customization);

          customisation.setText(R.string.aspect_hotelStar);
          customisation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.left_arrow_1, 0, 0, 0);
          break;
        case 12: //amenities
          layout = inflater.inflate(R.layout.row_customisation, container, false);
          customisation = (TextView) layout.findViewById(R.id.tv_customization);

          customisation.setText(R.string.aspect_amenities);
          customisation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.left_arrow, 0, 0, 0);
          break;
        case 89:
          layout = inflater.inflate(R.layout.row_customisation, container, false);
          customisation = (TextView) layout.findViewById(R.id.tv_customization);

          customisation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.left_arrow_2, 0, 0, 0);
          customisation.setText(R.string.aspect_activity_on_travel);
          break;
      }
      // Each row gets one button per value, all wired to multiSelectListener as single-select.
      if (layout != null) {
        container.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ViewGroup vg = (ViewGroup) layout.findViewById(R.id.buttons_layout);
        addButtons(option, vg, multiSelectListener, true);
      }
    }
  }

  private void addButtons(CustomizeTripOptions.Option option, ViewGroup parent,
      View.OnClickListener onClickListener, boolean forSingleSelect) {
    // An option with null val gets no buttons.
    if (option.val == null) return;
    for (String cust : option.val) {
      TTButton button = new TTButton(getActivity());
      // The label is padded with spaces, but the stored value is trimmed, so the selection lists
      // compare against trimmed strings.
      button.setText(" " + cust.trim() + " ");
      button.setFocusable(true);
      button.setGravity(Gravity.CENTER);
      button.setTag(R.id.cab_option, false);
      button.setBackgroundResource(R.drawable.b_bg_unselected);
      button.setTextColor(getResources().getColor(R.color.red_ttButton_bg_unselected));

      //Button clickListener
      button.setOnClickListener(onClickListener);
      button.setTag(R.id.customization_option, option);
      button.setTag(R.id.cust_value, cust.trim());
      button.setTag(R.id.cab_option_singleSelect, forSingleSelect);
      parent.addView(button, buttonParams);
    }
  }

  /**
   * For each picked option, it scans every button in every row. Buttons whose tagged Option equals
   * the picked one and whose value is in its val are highlighted and flagged selected. Such a
   * button is also retagged with the picked instance.
   */
  private void markSelected(List<CustomizeTripOptions.Option> customizeTripOptions) {
    for (CustomizeTripOptions.Option customizationOption : customizeTripOptions) {
      View child = null;
      for (int j = 0; j < container.getChildCount(); j++) {
        child = container.getChildAt(j);
        LinearLayout viewGroup = (LinearLayout) child.findViewById(R.id.buttons_layout);
        for (int k = 0; k < viewGroup.getChildCount(); k++) {
          TTButton btn = (TTButton) viewGroup.getChildAt(k);
          String val = (String) btn.getTag(R.id.cust_value);
          CustomizeTripOptions.Option tempOption =
            (CustomizeTripOptions.Option) btn.getTag(R.id.customization_option);
          if(tempOption.equals(customizationOption)) {
            if(customizationOption.val.contains(val)){
            btn.setBackgroundResource(R.drawable.b_bg_selected);
            btn.setTextColor(Color.WHITE);
            btn.setTag(R.id.cab_option, true);
            btn.setTag(R.id.customization_option,customizationOption);
            btn.setTag(R.id.cust_value, val);
          }
        }
      }
    }
    }
  }

  /**
   * Resets only the look and the selected flag of every row button; the caller clears
   * selectedOptions itself.
   */
  private void resetButtons() {
    View child;
    for (int j = 0; j < container.getChildCount(); j++) {
      child = container.getChildAt(j);
      LinearLayout viewGroup = (LinearLayout) child.findViewById(R.id.buttons_layout);
      for (int k = 0; k < viewGroup.getChildCount(); k++) {
        TTButton btn = (TTButton) viewGroup.getChildAt(k);
        btn.setBackgroundResource(R.drawable.b_bg_unselected);
        btn.setTextColor(getResources().getColor(R.color.red_ttButton_bg_unselected));
        btn.setTag(R.id.cab_option, false);
      }
    }
  }

  /**
   * Returns null when no cab option is chosen. Otherwise it returns one preference for the cab
   * customization, plus a second for the other customization only if any value is picked, so the
   * list holds one or two entries.
   */
  public List<CustomizeTripOptions.Preference> buildPreferences() {
    if (cabOption == null) return null;
    List<CustomizeTripOptions.Preference> prefs = new ArrayList<CustomizeTripOptions.Preference>(2);
    CustomizeTripOptions.Preference preference = new CustomizeTripOptions.Preference();
    preference.customizationId = includedCustomization.id;
    preference.options.add(cabOption);
    prefs.add(preference);
    if (selectedOptions.size() > 0) {
      preference = new CustomizeTripOptions.Preference();
      preference.customizationId = customization.id;
      preference.options.addAll(selectedOptions);
      prefs.add(preference);
    }
    return prefs;
  }
}
