/*
 * Handles hotel option clicks, keeping option id "96" exclusive of all the others. Picking "96"
 * unchecks every other button and clears the selection, while picking any other option removes
 * "96". The selectedOptions list, each Option's selected flag and each button's checked state are
 * kept in step. The resulting star type is then reported to the optional listener.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.slider.HotelInfo;
import com.dallezo.traveller.model.slider.Option;

public class HotelQuestionView extends QuestionView {

    /**
     * Optional; when it is null, selection changes are not reported.
     */
    private HotelPrefChangeListener listener;

    public HotelQuestionView(Context context) {
        super(context);
    }

    public HotelQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HotelQuestionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHotelPrefChangeLis(HotelPrefChangeListener lis){
        this.listener = lis;
    }

    @Override
    public void onClick(View v) {
        Option option = (Option) v.getTag(R.id.tag_option);

        boolean isNo = option.id.equals("96");
        if (!isNo) {
            // Remove booking NO option
            Option noOption = new Option();
            noOption.id = "96";
            // Removing a fresh Option that carries only an id relies on Option.equals matching by
            // id.
            selectedOptions.remove(noOption);

            View v1;
            for (int i = 0; i < optionButtons.size(); i++) {
                v1 = optionButtons.get(i);
                if (((Option) v1.getTag(R.id.tag_option)).equals(noOption)) {
                    ((CompoundButton) v1).setChecked(false);
                    ((Option) v1.getTag(R.id.tag_option)).selected = false;
                    break;
                }
            }
        } else {
            // Clear selection for others
            selectedOptions.clear();
            View v1;
            for (int i = 0; i < optionButtons.size(); i++) {
                v1 = optionButtons.get(i);
                // Every button except the clicked one is unchecked, so "96" ends up as the only
                // candidate.
                if (!v1.equals(v)) {
                    ((CompoundButton) v1).setChecked(false);
                    ((Option) v1.getTag(R.id.tag_option)).selected = false;
                }
            }
        }

        CompoundButton selectedBut = (CompoundButton) v;

        // CompoundButton toggles its checked state before calling the click listener, so isChecked
        // already holds the new state.
        if (selectedBut.isChecked() && !selectedOptions.contains(option)) {
            // Add this selection
            selectedOptions.add(option);
            ((Option) v.getTag(R.id.tag_option)).selected = true;
        } else {
            selectedOptions.remove(option);
            ((Option) v.getTag(R.id.tag_option)).selected = false;
        }

        // Updated even when the click unchecked the button.
        selectedView = selectedBut;
        if(listener != null){
            listener.onSelectionChanged(HotelInfo.getStarType(selectedOptions));
        }
    }

    public interface HotelPrefChangeListener{
        void onSelectionChanged(String selection);
    }
}
