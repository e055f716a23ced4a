/*
 * Hosts a FilterFragment for the FiltersData passed in the filter_data extra and returns the
 * applied filters to the caller. The fragment reports back through onApplyFilter, which wraps the
 * result under the same key, sets RESULT_OK and finishes.
 */
package com.dallezo.traveller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.dallezo.traveller.model.FiltersData;
import com.dallezo.traveller.ui.FilterFragment;

import org.parceler.Parcels;

public class FilterActivity extends BaseActivity implements FilterFragment.OnApplyFilterListener {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(2131427365);

    Intent intent = getIntent();
    Parcelable data = intent.getParcelableExtra("filter_data");

    FiltersData filtersData = Parcels.unwrap(data);
    FilterFragment filterFragment = FilterFragment.newInstance(filtersData);
    // The fragment is added only on first creation; after recreation the fragment manager restores
    // the earlier one under its tag.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .add(android.R.id.content, filterFragment, "FilterFragment")
          .commit();
    }
  }

  @Override public void onApplyFilter(FiltersData filtersData, boolean isClearFilter) {
    Intent intent = getIntent();
    intent.putExtra("filter_data", Parcels.wrap(filtersData));
    setResult(Activity.RESULT_OK, intent);
    finish();
  }
}
