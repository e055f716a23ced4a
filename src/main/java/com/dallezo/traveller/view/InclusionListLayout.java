/*
 * Shows a package's inclusions in one of two ways. setInclusions fills six fixed text views from
 * the inflated layout: flights, cab, hotel, meals and sightseeing get the matching entry's text
 * and full or half opacity, and other entries are counted into a "+N" label. setAllInclusions
 * instead discards those children and builds one icon item per inclusion up to a limit, optionally
 * followed by a "+N More" item. onFinishInflate must have run before either call, since both read
 * views it looks up.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.Package.Inclusion;
import com.dallezo.traveller.utils.TypefaceUtil;
import com.dallezo.traveller.utils.UtilFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Layout to display inclusions with their relevant icons
 */
public class InclusionListLayout extends LinearLayout {

  /**
   * The inflater is kept for building item views in setAllInclusions and createInclusionView.
   */
  public InclusionListLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    inflater = LayoutInflater.from(context);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Each lookup needs a child with that id in the inflated XML; a missing one leaves a null
    // field that bindInclusions or setAllInclusions then dereferences.
    flightsText = (TextView)findViewById(R.id.package_flights);
    cabText = (TextView)findViewById(R.id.package_cabs);
    hotelText = (TextView)findViewById(R.id.package_hotel);
    mealsText = (TextView)findViewById(R.id.package_meal);
    sightseeingText = (TextView)findViewById(R.id.package_sightseeing);
    moreText = (TextView)findViewById(R.id.package_more);
  }

  public void setInclusions(List<Inclusion> inclusions) {
    bindInclusions(inclusions);
  }

  private void bindInclusions(List<Inclusion> inclusions) {
    // All five fixed views start dimmed, so a category absent from the list stays at half opacity;
    // only alpha is reset here, not the text.
    flightsText.setAlpha(0.5f);
    cabText.setAlpha(0.5f);
    hotelText.setAlpha(0.5f);
    mealsText.setAlpha(0.5f);
    sightseeingText.setAlpha(0.5f);
    List<Inclusion> morePreIncList = new ArrayList<>(1);
    int totalIncMapCount;
    // incMap records which fixed categories were seen, so each adds one to totalIncMapCount even
    // when the list repeats its key.
    HashMap<String, Boolean> incMap = new HashMap<>();
    String incMapArray[] = new String[]{
        "flights",
        "cab",
        "hotel",
        "meals",
        "sightseeing"};
    totalIncMapCount = 0;
    for (Inclusion inc : inclusions) {
      switch (inc.key) {
        case "flights":
          flightsText.setText(inc.text);
          flightsText.setAlpha(inc.available ? 1f : 0.5f);
          if (incMap.get(incMapArray[0]) == null) {
            incMap.put(incMapArray[0], true);
            totalIncMapCount++;
          }
          break;
        case "cab":
          cabText.setText(inc.text);
          cabText.setAlpha(inc.available ? 1f : 0.5f);
          if (incMap.get(incMapArray[1]) == null) {
            incMap.put(incMapArray[1], true);
            totalIncMapCount++;
          }
          break;
        case "hotel":
          hotelText.setText(inc.text);
          hotelText.setAlpha(inc.available ? 1f : 0.5f);
          if (incMap.get(incMapArray[2]) == null) {
            incMap.put(incMapArray[2], true);
            totalIncMapCount++;
          }
          break;
        case "meals":
          mealsText.setText(inc.text);
          mealsText.setAlpha(inc.available ? 1f : 0.5f);
          if (incMap.get(incMapArray[3]) == null) {
            incMap.put(incMapArray[3], true);
            totalIncMapCount++;
          }
          break;
        case "sightseeing":
          sightseeingText.setText(inc.text);
          sightseeingText.setAlpha(inc.available ? 1f : 0.5f);
          if (incMap.get(incMapArray[4]) == null) {
            incMap.put(incMapArray[4], true);
            totalIncMapCount++;
          }
          break;
        case "campstay":
        case "entrytickets":
        case "ferry_transfer":
        case "disneyland":
        case "homestay":
        case "cruise":
        case "jeepsafari":
        case "safari":
        case "adventure":
        case "houseboat":
        case "jet_ski_transfer":
        case "sim_card":
        case "visa":
        case "watersports":
        case "floraldecoration":
        case "cake":
        case "religious_tour":
        case "transfer":
        case "treehouse":
        case "complimentary_drinks":
        case "shared_coach":
        // Every key other than the five fixed ones, listed above or not, lands here and is added
        // to morePreIncList.
        default:
          morePreIncList.add(inc);
          break;
      }
    }
    int moreIncCount;
    // Entries beyond the distinct fixed categories count as extra: for flights, hotel, hotel, visa
    // and cake the count is 5 - 2 = 3, shown as "+3", so a repeated fixed key also adds to it.
    moreIncCount = inclusions.size() - totalIncMapCount;
    if (moreIncCount > 0) {
      moreText.setText(String.format("+%s", moreIncCount));
      moreText.setTextSize(12);
      moreText.setTextColor(getResources().getColor(R.color.traveller_lite));
      Typeface typeface = TypefaceUtil.getTypeface(getContext(), Typeface.NORMAL);
      moreText.setTypeface(typeface);
      moreText.setVisibility(View.VISIBLE);
    } else {
      // With no extra entries the label is removed from layout, not just hidden.
      moreText.setVisibility(View.GONE);
    }
  }

  public void setAllInclusions(List<Inclusion> inclusions) {
    // With the limit equal to the list size every inclusion gets an item, so no More item is
    // added.
    setAllInclusions(inclusions, inclusions.size(), false, getContext().getString(R.string.package_inclusion_icon_prefix));
  }

  public void setAllInclusions(List<Inclusion> inclusions, int limit, boolean excludeMore, String iconsPrefix) {
    // A limit above the size would make get(i) run past the end, so it is rejected before any view
    // is touched.
    if (limit > inclusions.size()) {
      throw new IllegalArgumentException("Limit must not exceed length of inclusions.");
    }
    // Layout params are copied from the fixed flights and more views before removeAllViews
    // detaches them; the copies size the new items and the More item.
    LayoutParams itemLayoutParams = new LayoutParams(flightsText.getLayoutParams());
    LayoutParams textLayoutParams = new LayoutParams(moreText.getLayoutParams());
    removeAllViews();
    int i;
    for (i = 0; i < limit; i++) {
      TextView inclusionView = createInclusionView(inclusions.get(i), iconsPrefix);
      addView(inclusionView, itemLayoutParams);
    }
    // Example: 8 inclusions with limit 5 give 5 icon items and a "+3 More" item unless excludeMore
    // is set.
    int size = inclusions.size() - limit;
    if (size > 0 && !excludeMore) {
      TextView moreView = (TextView)inflater.inflate(R.layout.view_inclusion_item, this, false);
      moreView.setText(String.format("+%s More", size));
      Typeface typeface = TypefaceUtil.getTypeface(getContext(), Typeface.NORMAL);
      moreView.setTypeface(typeface);
      moreView.setTextColor(getResources().getColor(R.color.traveller_lite));
      // The More item reuses the inclusion layout but drops its compound drawables and padding so
      // only text shows.
      moreView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      moreView.setCompoundDrawablePadding(0);
      addView(moreView, textLayoutParams);
    }
  }

  private TextView createInclusionView(Inclusion inclusion, String iconsPrefix) {
    TextView inclusionView = (TextView)inflater.inflate(R.layout.view_inclusion_item, this, false);
    // The top drawable is looked up by the name iconsPrefix + inclusion.key, with
    // R.drawable.package_icon passed as the extra argument.
    inclusionView.setCompoundDrawablesWithIntrinsicBounds(null, UtilFunctions.getDrawableByName(getContext(), iconsPrefix + inclusion.key, R.drawable.package_icon), null, null);
    inclusionView.setText(inclusion.text);
    inclusionView.setAlpha(inclusion.available ? 1f : 0.5f);
    return inclusionView;
  }

  private TextView flightsText, cabText, hotelText, mealsText, sightseeingText, moreText;
  private LayoutInflater inflater;
}
