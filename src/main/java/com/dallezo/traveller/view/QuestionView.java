/*
 * Card that renders a Question as a title, an optional required marker and rows of compound
 * buttons, and tracks which Options are selected. setQuestion inflates the content and calls
 * buildOptions, which seeds selectedOptions from options already flagged selected. onClick keeps
 * selectedOptions and each Option's selected flag in step, allowing a single choice unless
 * templateType is "checkbox". getPreference turns the selection into ReqTripUserPref requests.
 * Each setQuestion call adds new content to the card.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallezo.traveller.model.slider.Option;
import com.dallezo.traveller.model.slider.Question;
import com.dallezo.traveller.model.slider.ReqTripUserPref;
import com.dallezo.traveller.utils.UtilFunctions;

import java.util.ArrayList;

import com.dallezo.traveller.R;

public class QuestionView extends CardView implements View.OnClickListener {

    protected Question question;
    protected View selectedView;
    protected ArrayList<Option> selectedOptions = new ArrayList<>();
    protected ArrayList<CompoundButton> optionButtons = new ArrayList<>();
    protected ViewGroup optionsContainer;
    /**
     * Drawable shown before the title. Only positive values are applied, and it must be set before
     * setQuestion.
     */
    protected int titleIconRes = -1;
    private LayoutInflater inflater;

    public QuestionView(Context context) {
        super(context);
        init(context);
    }

    public QuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QuestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setQuestion(Question question) {
        this.question = question;
        View content = inflater.inflate(2131427714, null, false);
        TextView titleTextView = ((TextView) content.findViewById(R.id.title));
        titleTextView.setText(question.title);
        if (titleIconRes > 0) {
            titleTextView.setCompoundDrawablesWithIntrinsicBounds(titleIconRes, 0, 0, 0);
        }
        boolean required = Question.isDesktopOrAll(this.question.required);
        content.findViewById(R.id.mandatoryIcon).setVisibility(required ? VISIBLE : GONE);
        optionsContainer = (ViewGroup) content.findViewById(R.id.options);
        // selectedView starts as the last pre-selected button, or null if none.
        selectedView = buildOptions(this.question, selectedOptions, this.question.noOfColumns, optionsContainer, this);
        addView(content);
    }

    public View buildOptions(Question question, ArrayList<Option> selectedOptions1, int noOfColumns, ViewGroup optionsContainer, View.OnClickListener clickListener) {
        View selectedView = null;
        int totalItems = question.options.size();
        LinearLayout linearLayout = null;
        LinearLayout.LayoutParams parentParms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams parms2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parms.weight = 1;
        optionButtons.clear();
        // Example: 5 options with noOfColumns 2 start rows at i=0, 2 and 4; the last row holds one
        // horizontal button at half width, as weightSum is 2 and each button weighs 1. With
        // noOfColumns 0 and any option, the modulo throws ArithmeticException.
        for (int i = 0; i < totalItems; i++) {
            // start a new row every noOfColumns options
            if (i % noOfColumns == 0) {
                linearLayout = new LinearLayout(getContext());
                linearLayout.setOrientation("horizontal".equals(question.orientation) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
                linearLayout.setWeightSum(noOfColumns);
                // parentParms is one LayoutParams object shared by every row.
                parentParms.topMargin = UtilFunctions.dpToPx(getContext(), 4.0f);
                optionsContainer.addView(linearLayout, parentParms);
            }
            Option option = question.options.get(i);
            // selectedOptions1 is appended to, never cleared, so calling this again adds the
            // pre-selected options a second time.
            if (option.selected) selectedOptions1.add(option);
            CompoundButton cb = (CompoundButton) inflater.inflate("checkbox".equals(question.templateType) ? 2131427599 :
                    2131427650, null);
            cb.setId(UtilFunctions.generateId());
            cb.setText(" " + option.name + " ");
            cb.setFocusable(true);
            cb.setMaxLines(2);
            if (selectedOptions1.contains(option)) {
                cb.setChecked(true);
                selectedView = cb;
            } else {
                cb.setChecked(false);
            }
            cb.setOnClickListener(clickListener);
            // Storing the Option on the button lets onClick recover it.
            cb.setTag(R.id.cpb_tag_id, option);
            if ("horizontal".equals(question.orientation)) {
                // Horizontal rows give each button an equal weighted share; vertical rows wrap
                // each button's width.
                linearLayout.addView(cb, parms);
            } else {
                linearLayout.addView(cb, parms2);
            }
            optionButtons.add(cb);
        }
        return selectedView;
    }

    @Override
    public void onClick(View v) {
        Option opt = (Option) v.getTag(R.id.cpb_tag_id);
        CompoundButton cb = ((CompoundButton) v);
        // In single-choice mode, the list is emptied and the previous button is unchecked with its
        // Option flag cleared, before the clicked one is handled.
        if (!"checkbox".equals(question.templateType)) {
            selectedOptions.clear();
            if (selectedView != null && !selectedView.equals(v)) {
                ((CompoundButton) selectedView).setChecked(false);
                ((Option) selectedView.getTag(R.id.cpb_tag_id)).selected = false;
            }
        }
        // The button's checked state after the click decides: checked adds the option if absent,
        // and otherwise it is removed, so unticking a checkbox drops its option.
        if (cb.isChecked() && !selectedOptions.contains(opt)) {
            selectedOptions.add(opt);
            opt.selected = true;
        } else {
            selectedOptions.remove(opt);
            opt.selected = false;
        }
        // The clicked button becomes selectedView even when it ended up unchecked.
        selectedView = cb;
    }

    public ArrayList<ReqTripUserPref> getPreference() {
        // One request per selected option, each carrying this question's customizationId; an empty
        // selection gives an empty list.
        ArrayList<ReqTripUserPref> requestPrefs = new ArrayList<>();
        for (Option selectedOption : selectedOptions) {
            ReqTripUserPref pref = new ReqTripUserPref();
            pref.optionId = selectedOption.id;
            pref.customizationId = question.customizationId;
            requestPrefs.add(pref);
        }
        return requestPrefs;
    }

}
