/*
 * Shows a vertical list of trip stages for the user to pick one, and reports the pick as a 1-based
 * stage number. onCreateView restores the number from saved state or the launching intent, and
 * populateStages inflates one row per entry and marks the matching row. onClick moves the
 * selection between rows, and getSelectedStage reads it back from the rows; onSaveInstanceState
 * uses that same read. A value of 0 matches no row, since row numbers start at 1.
 */
package com.dallezo.traveller.ui;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dallezo.traveller.R;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.TripStageItemLayout;

public class TripStageEditFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private LinearLayout stageContainer;
    /**
     * Row selected last, so onClick can clear it before selecting another.
     */
    private TripStageItemLayout selectedLayout;
    private int selectedStage = 0;
    private boolean mandatory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Saved state takes priority over the intent, so a choice made before a configuration
        // change survives it.
        if (savedInstanceState != null) {
            selectedStage = savedInstanceState.getInt("trip_stage_selected");
        } else {
            selectedStage = getActivity().getIntent().getIntExtra("arg_trip_stage", 0);
        }
        rootView = inflater.inflate(R.layout.fragment_trip_stage_edit, container, false);
        stageContainer = (LinearLayout) rootView.findViewById(R.id.stage_container);
        mandatory = getArguments().getBoolean("IS_MANDATORY");
        // INVISIBLE rather than GONE, so the skip button keeps its space in the layout when the
        // stage choice is mandatory.
        rootView.findViewById(R.id.btn_skip).setVisibility(
                mandatory ? View.INVISIBLE : View.VISIBLE);
        populateStages();
        return rootView;
    }

    private void populateStages() {
        String[] stages = getActivity().getResources().getStringArray(R.array.trip_stages);
        TypedArray stageImages = getActivity().getResources().obtainTypedArray(R.array.trip_stage_icons);
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        TripStageItemLayout stageItemLayout;
        for (int i = 0; i < stages.length; i++) {
            stageItemLayout = (TripStageItemLayout) layoutInflater
                    .inflate(R.layout.item_trip_stage, stageContainer, false);
            // Rows are numbered and tagged as i + 1, so stage 1 is the first row; for example,
            // selectedStage 3 selects the third row.
            if (i + 1 != selectedStage) {
                stageItemLayout.setSelected(false);
            } else {
                selectedLayout = stageItemLayout;
                stageItemLayout.setSelected(i + 1 == selectedStage);
            }
            stageItemLayout.setImage(stageImages.getResourceId(i, 0));
            // Each entry holds the title and the description separated by a line break
            String[] description = stages[i].split("\n");
            stageItemLayout.setTitle(description[0]);
            // Each entry must contain the line break, otherwise index 1 does not exist and this
            // throws.
            stageItemLayout.setDescription(description[1]);
            stageItemLayout.setTag(i + 1);
            stageItemLayout.setOnClickListener(this);
            // Each row gets its own copy of params. Because topMargin is set only after the first
            // add, the first row has no top margin and every later row gets 10 dp.
            stageContainer.addView(stageItemLayout, new LinearLayout.LayoutParams(params));
            params.topMargin = UtilFunctions.dpToPx(getActivity(), 10.0F);
        }
        // A TypedArray must be recycled once its resource ids have been read.
        stageImages.recycle();
    }

    /**
     * Scans all rows and keeps the tag of the last selected one. If no row is selected, the field
     * keeps its previous value, and that value is returned.
     */
    public int getSelectedStage() {
        int stageCount = stageContainer.getChildCount();
        for (int i = 0; i < stageCount; i++) {
            TripStageItemLayout stageItemLayout =
                    (TripStageItemLayout) stageContainer.getChildAt(i);
            if (stageItemLayout.isSelected()) {
                selectedStage = (Integer) stageItemLayout.getTag();
            }
        }
        return selectedStage;
    }

    @Override
    public void onClick(View v) {
        // Clearing the previous row first keeps at most one row selected. If the clicked row is
        // that same row, it is cleared and then the toggle sets it again, so it stays selected.
        if (selectedLayout != null) {
            selectedLayout.setSelected(false);
        }
        TripStageItemLayout stageItemLayout = (TripStageItemLayout) v;
        stageItemLayout.setSelected(!stageItemLayout.isSelected());
        selectedLayout = stageItemLayout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key that onCreateView reads back.
        outState.putInt("trip_stage_selected", getSelectedStage());
    }
}
