/*
 * Epoxy model that fills the card layout from three fields set through chained setters; the holder
 * finds the views once and bind copies the fields into them each time, hiding the icon when no
 * drawable is set.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyHolder;
import com.dallezo.traveller.R;

/**
 * Card with an icon, a title and free text, such as the trip's flights.
 */
public class TextCardModel extends TaggedSection<TextCardModel.Holder> {

    public String title;
    public String text;
    /** Drawable resource, 0 for none. */
    public int iconRes;

    public TextCardModel title(String title) {
        this.title = title;
        return this;
    }

    public TextCardModel text(String text) {
        this.text = text;
        return this;
    }

    public TextCardModel iconRes(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    /**
     * Writes the sectionKey field inherited from TaggedSection, returning this type so a chain can
     * go on.
     */
    public TextCardModel key(String key) {
        sectionKey = key;
        return this;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.card_text;
    }

    @Override
    protected Holder createNewHolder() {
        return new Holder();
    }

    @Override
    public void bind(Holder holder) {
        holder.titleView.setText(title);
        holder.textView.setText(text);
        // Only a nonzero id is passed to setImageResource; with 0 the view is hidden instead, so a
        // drawable left from a recycled view never shows.
        if (iconRes != 0) holder.iconView.setImageResource(iconRes);
        holder.iconView.setVisibility(iconRes != 0 ? View.VISIBLE : View.GONE);
    }

    static class Holder extends EpoxyHolder {
        ImageView iconView;
        TextView titleView;
        TextView textView;

        @Override
        protected void bindView(View itemView) {
            iconView = (ImageView) itemView.findViewById(R.id.card_icon);
            titleView = (TextView) itemView.findViewById(R.id.card_title);
            textView = (TextView) itemView.findViewById(R.id.card_text);
        }
    }
}
