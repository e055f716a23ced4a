/*
 * Radio-button question built from one option of another question. setQuestion finds that option,
 * turns its tags text into a list of choices and hands a new Question to RectQuestionView for
 * display. Taps then write the chosen name back into the found option's value and selected flag,
 * so the answer lands in the source question rather than in the displayed copy.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.slider.Option;
import com.dallezo.traveller.model.slider.Question;

import java.util.ArrayList;

public class CabServicesQuestionView extends RectQuestionView {

    private Question sourceQuestion;
    private boolean isPrimary;
    private Option selectedServiceOption;

    public CabServicesQuestionView(Context context) {
        super(context);
    }

    public CabServicesQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CabServicesQuestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setQuestion(final Question question, boolean isPrimary) {
        this.sourceQuestion = question;
        this.isPrimary = isPrimary;
        // A fresh Question is shown so that the source's option list is left intact; only the
        // fields listed here are carried over.
        Question copy = new Question();
        copy.title = question.title;
        copy.customizationId = String.valueOf(Integer.MAX_VALUE);
        copy.noOfColumns = question.noOfColumns;
        copy.orientation = question.orientation;
        copy.valueType = question.valueType;
        copy.templateType = "radio_button";
        copy.required = question.required;
        final boolean isVisibleInDeskTop = Question.isDesktopOrAll(copy.required);

        copy.options = new ArrayList<>();
        Option source = new Option();
        // The source option used depends on isPrimary; when that id is not present, the copy keeps
        // the source title and has no options.
        source.id = isPrimary ? "12" : "89";

        final int index = question.options.indexOf(source);
        if (index > -1) {
            selectedServiceOption = question.options.get(index);
            copy.title = selectedServiceOption.name;
            if (!TextUtils.isEmpty(selectedServiceOption.tags)) {
                // Spaces are removed, then the part after the first ":," is cut at the first ";"
                // and split on commas. Example: "Type:,A,B;C" gives the choices A and B. Without
                // ":," the list is empty.
                String[] split = selectedServiceOption.tags.replace(" ", "").split(":,");
                split = split.length > 1 ? split[1].split(";") : new String[0];
                split = split.length > 0 ? split[0].split(",") : split;

                for (final String value : split) {
                    final Option option = new Option();
                    option.id = value;
                    option.name = value;
                    // The choice equal, ignoring case, to the option's stored value starts
                    // selected.
                    option.selected = value.equalsIgnoreCase(selectedServiceOption.value);
                    copy.options.add(option);

                }
            }

        }

        super.setQuestion(copy);
        // The required marker follows Question.isDesktopOrAll applied to the source's required
        // value.
        findViewById(R.id.tv_question_required).setVisibility(isVisibleInDeskTop ? VISIBLE : GONE);
    }

    /**
     * After the base class has updated its options list, the first entry's name becomes the
     * answer; an empty list clears the value and the selected flag.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (options.size() > 0) {
            //single selection
            selectedServiceOption.value = options.get(0).name;
            selectedServiceOption.selected = true;
        } else {
            selectedServiceOption.value = null;
            selectedServiceOption.selected = false;
        }
    }

}
