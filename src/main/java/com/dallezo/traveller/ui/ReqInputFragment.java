/*
 * Base fragment that builds the styled selection buttons shared by the request input screens.
 * onCreate converts the dp margins and heights to pixels once, so it must run before any add
 * method uses buttonParams or textParams. The add methods create buttons and set selection flags
 * and options as view tags. updateButtonStates redraws a grid from a selection list, and
 * scrollToView centres a child in a horizontal scroller.
 */
package com.dallezo.traveller.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.CustomizeTripOptions;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.TTButton;
import com.dallezo.traveller.view.TTTextView;

import java.util.List;

public class ReqInputFragment extends BaseFragment {
  protected LinearLayout.LayoutParams buttonParams;
  protected LinearLayout.LayoutParams textParams;
  protected int textColor;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    // Margins are converted from dp so spacing looks the same on every screen density.
    textParams.leftMargin = UtilFunctions.dpToPx(getActivity(), 6);
    textParams.rightMargin = UtilFunctions.dpToPx(getActivity(), 6);
    int dp = UtilFunctions.dpToPx(getActivity(), 30);
    // Option buttons have a fixed 30dp height and wrap their width.
    buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp);
    buttonParams.leftMargin = UtilFunctions.dpToPx(getActivity(), 8);
    buttonParams.rightMargin = UtilFunctions.dpToPx(getActivity(), 8);
  }

  /**
   * Creates one text view per number from min to max inclusive, each tagged with its Integer
   * value. Example: min 1, max 4, isSelected 2 gives four views with "2" highlighted and returned.
   * If isSelected is outside the range, null is returned.
   */
  public View addNumberButtons(int min, int max, int isSelected, ViewGroup parent,
      View.OnClickListener onClickListener) {
    TTTextView tv = null;
    TTTextView view = null;
    textColor = getActivity().getResources().getColor(R.color.ttButton_normal_green);
    for (int i = min; i <= max; i++) {
      tv = new TTTextView(getActivity());
      tv.setText(i + "");
      tv.setTextColor(textColor);
      tv.setFocusable(true);
      tv.setGravity(Gravity.CENTER);
      if (i == isSelected) {
        view = tv;
        tv.setBackgroundResource(R.drawable.round_rect_left);
        tv.setTextColor(Color.WHITE);
      } else {
        tv.setBackgroundResource(R.drawable.round_rect_outline_gray_normal);
      }
      tv.setOnClickListener(onClickListener);
      tv.setTag(i);
      parent.addView(tv, textParams);
    }

    return view;
  }

  /**
   * Lays the buttons out in rows of optionsPerRow, which must be positive for the modulo. Example:
   * 5 options with 2 per row give three rows holding 2, 2 and 1. It returns the last button whose
   * option is in selectedOptions (by equals), or null.
   */
  public View addOptionButtons(List<CustomizeTripOptions.Option> options,
      List<CustomizeTripOptions.Option> selectedOptions,
      int optionsPerRow, ViewGroup parent, View.OnClickListener onClickListener) {
    TTButton selectedBtn = null;
    int count = options.size();
    LinearLayout rowLayout = null;
    CustomizeTripOptions.Option option = null;
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    for (int i = 0; i < count; i++) {
      if (i % optionsPerRow == 0) {
        rowLayout = new LinearLayout(getActivity());
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Each row gets a copy of params; the top margin is set only after the first row is added,
        // so the first row has none and later rows get 10dp.
        parent.addView(rowLayout, new LinearLayout.LayoutParams(params));
        params.topMargin = UtilFunctions.dpToPx(getActivity(), 10);
      }
      option = options.get(i);
      Context context = new ContextThemeWrapper(getActivity(), R.style.ttButton);
      TTButton button = new TTButton(context);
      button.setText(" " + option.name + " ");
      button.setFocusable(true);
      button.setSingleLine();
      button.setGravity(Gravity.CENTER);

      if (selectedOptions.contains(option)) {
        selectedBtn = button;
        button.setBackgroundResource(R.drawable.b_bg_selected);
        button.setTextColor(Color.WHITE);
        button.setTag(R.id.cab_option, true);
      } else {
        button.setTag(R.id.cab_option, false);
        button.setBackgroundResource(R.drawable.b_bg_unselected);
        button.setTextColor(getResources().getColor(R.color.red_ttButton_bg_unselected));
      }
      button.setOnClickListener(onClickListener);
      button.setTag(R.id.customization_option, option);
      button.setTag(R.id.tag_option, option);
      button.setTag(R.id.tag_is_option_selected, selectedOptions.contains(option));

      rowLayout.addView(button, buttonParams);
    }

    return selectedBtn;
  }

  /**
   * Expects the layout made by addOptionButtons: rows of TTButtons, each tagged with its Option.
   * Every button's look and selected flags are set from whether selectedOptions contains that
   * option.
   */
  protected void updateButtonStates(List<CustomizeTripOptions.Option> selectedOptions, ViewGroup parent) {
    for (int i = 0; i < parent.getChildCount(); i++) {
      ViewGroup rowLayout = (ViewGroup) parent.getChildAt(i);
      for (int j = 0; j < rowLayout.getChildCount(); j++) {
        TTButton button = (TTButton) rowLayout.getChildAt(j);
        CustomizeTripOptions.Option option = (CustomizeTripOptions.Option) button.getTag(R.id.customization_option);
        if (selectedOptions.contains(option)) {
          button.setBackgroundResource(R.drawable.b_bg_selected);
          button.setTextColor(Color.WHITE);
          button.setTag(R.id.cab_option, true);
        } else {
          button.setTag(R.id.cab_option, false);
          button.setBackgroundResource(R.drawable.b_bg_unselected);
          button.setTextColor(getResources().getColor(R.color.red_ttButton_bg_unselected));
        }
        button.setTag(R.id.tag_is_option_selected, selectedOptions.contains(option));
      }
    }
  }

  protected void scrollToView(final HorizontalScrollView scrollView, final View view) {
    if (scrollView == null || view == null) return;
    // Posted so the measurement runs after layout has set the child's position.
    scrollView.post(new Runnable() {
      @Override public void run() {
        int leftMargin = view.getLeft();
        int right = view.getRight();
        int width = view.getWidth();
        // Scrolls so the child's centre sits mid-viewport. Example: left 300, right 500, scroller
        // width 400 gives scroll x 400 - 200 = 200.
        scrollView.smoothScrollTo(((leftMargin + right) / 2) - (scrollView.getWidth() / 2), 0);
        if (scrollView.getScrollX() == ((leftMargin + right) / 2) - (scrollView.getWidth() / 2)
            && scrollView.getScrollY() == 0) {
          scrollView.removeCallbacks(this);
        }
      }
    });
  }
}
