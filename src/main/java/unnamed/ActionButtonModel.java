/*
 * Epoxy model for a card's single button: bind sets the text from the title resource and the click
 * listener, and unbind removes the listener so that a recycled view never calls the old one.
 * Setters return the model for chaining.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.dallezo.traveller.R;

/**
 * Card holding one full-width button, such as Invoice or Vouchers.
 */
public class ActionButtonModel extends EpoxyModelWithHolder<ActionButtonModel.Holder> {

    /** String resource of the button text. */
    public int title;

    /**
     * Null leaves the button without a click handler after bind.
     */
    public View.OnClickListener clickListener;

    public ActionButtonModel textRes(int textRes) {
        title = textRes;
        return this;
    }

    public ActionButtonModel clickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.card_action_button;
    }

    @Override
    protected Holder createNewHolder() {
        return new Holder();
    }

    @Override
    public void bind(Holder holder) {
        holder.button.setText(title);
        holder.button.setOnClickListener(clickListener);
    }

    @Override
    public void unbind(Holder holder) {
        holder.button.setOnClickListener(null);
    }

    static class Holder extends EpoxyHolder {
        TextView button;

        @Override
        protected void bindView(View itemView) {
            // Looked up once per holder; bind and unbind reuse it.
            button = (TextView) itemView.findViewById(R.id.action_button);
        }
    }
}
