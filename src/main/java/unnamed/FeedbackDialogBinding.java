/*
 * Looks up the feedback dialog's title, rating bar, message field and submit button once, when the
 * binding is built on an inflated root. It keeps them in final fields so callers reach the views
 * without further lookups.
 */
package unnamed;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dallezo.traveller.R;

/**
 * Binding of the during-trip feedback dialog: a rating, an optional message and a submit button.
 */
public class FeedbackDialogBinding extends StaticBinding {

    /**
     * The layout this binding expects; the casts in the constructor fail if the views under these
     * ids have other types.
     */
    public static final int LAYOUT = R.layout.fragment_trip_dual_feedback_dialog;

    public final TextView titleText;
    public final RatingBar ratingBar;
    public final EditText feedbackInput;
    public final View submitButton;

    public FeedbackDialogBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        titleText = (TextView) root.findViewById(R.id.title_text);
        ratingBar = (RatingBar) root.findViewById(R.id.rating_bar);
        feedbackInput = (EditText) root.findViewById(R.id.feedback_input);
        // Kept as a plain View, so any clickable view type in the layout can serve as the submit
        // control.
        submitButton = root.findViewById(R.id.btn_dual_feedback_dialog_submit);
    }
}
