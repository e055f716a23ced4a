/*
 * Shows one question as a card, with its title above a drop-down of option names, and writes the
 * user's pick back into the question's options. setQuestion fills the spinner and preselects the
 * marked option; onItemSelected then clears the flag on every option except the picked one, so the
 * Question object itself carries the answer.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.dallezo.traveller.model.slider.Option;
import com.dallezo.traveller.model.slider.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * Card for a drop-down question: its title over a spinner of its options. The picked option is
 * the only selected one of the question.
 */
public class SpinnerQuestionView extends CardView implements AdapterView.OnItemSelectedListener {

    private final TTTextView titleView;
    private final AppCompatSpinner spinner;
    private Question question;

    public SpinnerQuestionView(Context context) {
        this(context, null);
    }

    public SpinnerQuestionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpinnerQuestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 16 dp of padding; at density 3 that is 48 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        titleView = new TTTextView(context);
        spinner = new AppCompatSpinner(context);
        content.addView(titleView);
        content.addView(spinner);
        addView(content);
    }

    public void setQuestion(Question question) {
        this.question = question;
        titleView.setText(question.title);
        List<String> names = new ArrayList<>();
        // Defaults to the first entry; if several options are marked, the last marked one wins.
        int selected = 0;
        // Null options leave the spinner empty.
        if (question.options != null) {
            for (int i = 0; i < question.options.size(); i++) {
                Option option = question.options.get(i);
                names.add(option.name);
                if (option.selected) {
                    selected = i;
                }
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The listener is detached while the adapter and the preselection change; any later
        // callback for the preselected row only marks that single row.
        spinner.setOnItemSelectedListener(null);
        spinner.setAdapter(adapter);
        spinner.setSelection(selected);
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        for (int i = 0; i < question.options.size(); i++) {
            // Example: picking position 1 of three options leaves the flags false, true, false,
            // whatever they were before.
            question.options.get(i).selected = i == position;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
