/*
 * Token input for destinations. Text the user completes is turned into a Destination carrying only
 * that text as its name, and each token is drawn as an inflated layout showing the destination's
 * name. The library's defaultObject and getViewForObject hooks delegate to the two protected
 * helpers below.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tokenautocomplete.TokenCompleteTextView;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.Destination;

public class DestinationCompletionView extends com.tokenautocomplete.TokenCompleteTextView {

    @Override
    protected Object defaultObject(String completionText) {
        return createDestination(completionText);
    }

    @Override
    protected View getViewForObject(Object object) {
        // The cast assumes every token object is a Destination, such as those built by
        // createDestination.
        return buildSuggestionView((Destination)object);
    }

    public DestinationCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected View buildSuggestionView(Destination destination) {
        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent is passed only to resolve layout params; attachToRoot is false, so the view
        // is returned unattached.
        LinearLayout view = (LinearLayout)l.inflate(R.layout.destination_completion_view, (ViewGroup) getParent(), false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(destination.getName());
        return view;
    }

    protected Destination createDestination (String name) {
        Destination token = new Destination();
        token.name = name;
        return token;
    }
}
