/*
 * Shows an optional title and a text that a toggle folds to a few lines with an ellipsis or
 * unfolds in full. The factory puts the title, the text, the starting state and the line count
 * into the arguments. onCreate picks the state, preferring the saved one over the argument, and
 * showExpanded applies it to the text and to the toggle's label. The expanded flag is the only
 * state saved across recreation.
 */
package com.dallezo.traveller.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallezo.traveller.R;

/**
 * A text folded to a few lines, with a toggle under it that unfolds and folds it again, such as an
 * agent's company description.
 */
public class ReadMoreFragment extends Fragment {

    /**
     * Used when the caller passes 0 or a negative line count.
     */
    private static final int DEFAULT_COLLAPSED_LINES = 3;

    private TextView textView;
    private TextView toggleView;
    /**
     * The current fold state; the toggle flips it, and it is saved under the same key as the
     * argument.
     */
    private boolean expanded;
    private int collapsedLines;

    /**
     * @param title          shown above the text; null shows none
     * @param expanded       whether the text starts unfolded
     * @param collapsedLines lines shown while folded; 0 or less uses the default
     */
    public static ReadMoreFragment newInstance(String title, String text, boolean expanded, int collapsedLines) {
        ReadMoreFragment fragment = new ReadMoreFragment();
        Bundle args = new Bundle();
        args.putString("arg_title", title);
        args.putString("arg_text", text);
        args.putBoolean("arg_expanded", expanded);
        args.putInt("arg_collapsed_lines", collapsedLines);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the saved flag wins, so text the user unfolded stays unfolded instead
        // of going back to the argument's value.
        expanded = savedInstanceState != null ? savedInstanceState.getBoolean("arg_expanded")
                : getArguments().getBoolean("arg_expanded");
        collapsedLines = getArguments().getInt("arg_collapsed_lines");
        // For example, passing 0 or -2 shows 3 lines while folded.
        if (collapsedLines <= 0) {
            collapsedLines = DEFAULT_COLLAPSED_LINES;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.card_expandable_text, container, false);
        TextView titleView = (TextView) root.findViewById(R.id.card_title);
        String title = getArguments().getString("arg_title");
        // A null title and an empty title both hide the title view.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        titleView.setText(title);
        textView = (TextView) root.findViewById(R.id.card_text);
        textView.setText(getArguments().getString("arg_text"));
        toggleView = (TextView) root.findViewById(R.id.expand_toggle);
        toggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                showExpanded();
            }
        });
        // Applies the starting state; showExpanded uses textView and toggleView, so it can only
        // run after they are found above.
        showExpanded();
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("arg_expanded", expanded);
    }

    private void showExpanded() {
        // Unfolded uses Integer.MAX_VALUE lines as no limit and clears the ellipsis; folded cuts
        // the text to collapsedLines with an ellipsis at the end.
        textView.setMaxLines(expanded ? Integer.MAX_VALUE : collapsedLines);
        textView.setEllipsize(expanded ? null : TextUtils.TruncateAt.END);
        toggleView.setText(expanded ? R.string.read_less : R.string.read_more);
    }
}
