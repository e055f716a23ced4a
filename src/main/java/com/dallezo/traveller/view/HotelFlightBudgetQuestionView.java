/*
 * Stacks hotel, flight and budget question views vertically and keeps the budget view in step with
 * the other two. setQuestions builds all three children, deriving the budget view's starting
 * flight flag and star type from the options. After that, the hotel and flight views report
 * changes through this view's listener methods, which forward them to the budget view.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dallezo.traveller.model.slider.HotelInfo;
import com.dallezo.traveller.model.slider.Question;
import com.dallezo.traveller.utils.UtilFunctions;

/**
 * Describes three questions from Hotel, Flight and budget question as one
 */
public class HotelFlightBudgetQuestionView extends LinearLayout implements HotelQuestionView.HotelPrefChangeListener, RectQuestionView.OnFlightPrefChangeListener {

    /**
     * One params object shared by all three children: 12dp on each side, 8dp on top and 2dp below.
     */
    private LinearLayout.LayoutParams itemLayoutParams;
    private BudgetQuestionView budgetQuestionView;

    public HotelFlightBudgetQuestionView(Context context) {
        super(context);
        initLayout(context);
    }

    public HotelFlightBudgetQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public HotelFlightBudgetQuestionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    public void initLayout(Context context){
        setOrientation(LinearLayout.VERTICAL);

         itemLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        itemLayoutParams.rightMargin = UtilFunctions.dpToPx(getContext(), 12.0F);
        itemLayoutParams.leftMargin = itemLayoutParams.rightMargin;
        itemLayoutParams.topMargin = UtilFunctions.dpToPx(getContext(), 8.0F);
        itemLayoutParams.bottomMargin = UtilFunctions.dpToPx(getContext(), 2.0F);
    }

    /**
     * Each call adds three new children; the budget view is created last, after both listeners are
     * wired.
     */
    public void setQuestions(Question hotelQuestion, Question flightQuestion
            , Question budgetQuestion, int minBudget, String currency){

        HotelQuestionView hotelQuestionView = new HotelQuestionView(getContext());
        hotelQuestionView.setQuestion(hotelQuestion);
        hotelQuestionView.setHotelPrefChangeLis(this);
        addView(hotelQuestionView, itemLayoutParams);

        RectQuestionView flightQuestionView = new RectQuestionView(getContext());
        flightQuestionView.setQuestion(flightQuestion);
        flightQuestionView.setFlightPrefChangeLis(this);
        addView(flightQuestionView, itemLayoutParams);

        budgetQuestionView = new BudgetQuestionView(getContext());
        // Starting flight flag and star type come from the options as currently selected in each
        // question.
        budgetQuestionView.setQuestion(budgetQuestion, minBudget, currency, Question.isFlightYes(flightQuestion.options), HotelInfo.getStarType(hotelQuestion.options));
        addView(budgetQuestionView, itemLayoutParams);
    }

    @Override
    public void onFlightPrefChanged(boolean pref) {
        // Guards callbacks that arrive before setQuestions has created the budget view.
        if(budgetQuestionView != null) {
            budgetQuestionView.setWithFlight(pref);
        }
    }

    /**
     * starCount is the star type HotelInfo derives from the hotel view's selected options.
     */
    @Override
    public void onSelectionChanged(String starCount) {
        if(budgetQuestionView != null){
            budgetQuestionView.setBudgetType(starCount);
        }
    }
}
