/*
 * Vertical container for a cab question pair: a RectQuestionView for the cab preference and, below
 * it, a CabServicesQuestionView for the chosen service. It registers itself as the preference
 * view's change listener, so each preference change shows or hides the services view without
 * rebuilding either one.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dallezo.traveller.model.slider.Question;
import com.dallezo.traveller.utils.UtilFunctions;

public class CabQuestionView extends LinearLayout implements RectQuestionView.OnCabPrefChangeListener {

    private CabServicesQuestionView cabServicesView;
    private LayoutParams layoutParams;

    public CabQuestionView(Context context) {
        this(context, null);
    }

    public CabQuestionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CabQuestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        setOrientation(VERTICAL);
        // One params object is shared by both children: full width, 12dp side margins, 8dp top and
        // 2dp bottom.
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = UtilFunctions.dpToPx(getContext(), 12.0F);
        layoutParams.leftMargin = layoutParams.rightMargin;
        layoutParams.topMargin = UtilFunctions.dpToPx(getContext(), 8.0F);
        layoutParams.bottomMargin = UtilFunctions.dpToPx(getContext(), 2.0F);
    }

    /**
     * Each call appends a new preference view and a new services view, so call it once per
     * instance; onCabPrefChanged needs cabServicesView to be set here first.
     */
    public void setQuestions(final Question cabPrefQuestion, final Question primaryCabQusts,
                             boolean isShowPrimary) {
        RectQuestionView questionView = new RectQuestionView(getContext());
        questionView.setQuestion(cabPrefQuestion);
        questionView.setCabPrefChangeLis(this);
        addView(questionView, layoutParams);
        cabServicesView = new CabServicesQuestionView(getContext());
        cabServicesView.setQuestion(primaryCabQusts, isShowPrimary);

        addView(cabServicesView, layoutParams);
        // The initial visibility comes from the preference question's current options, using the
        // same visible-or-gone rule as the later callbacks.
        cabServicesView.setVisibility(Question.isCabYes(cabPrefQuestion.options) ? VISIBLE : GONE);
    }


    @Override
    public void onCabPrefChanged(boolean isCabPrefYes) {
        cabServicesView.setVisibility(isCabPrefYes ? VISIBLE : GONE);
    }
}
