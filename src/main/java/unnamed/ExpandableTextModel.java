/*
 * Epoxy card whose fold state lives in the model's expanded field: bind writes the title and text,
 * then showExpanded applies the fold. The toggle's click listener flips the field and reapplies
 * the fold to the same holder without a rebind.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.dallezo.traveller.R;

/**
 * Card with a title and a text that folds to a few lines. The toggle under the text unfolds and
 * folds it again.
 */
public class ExpandableTextModel extends EpoxyModelWithHolder<ExpandableTextModel.Holder> {

    /**
     * Lines kept while folded; the rest is cut with an ellipsis at the end.
     */
    private static final int COLLAPSED_LINES = 3;

    protected String title;
    protected String text;
    /**
     * False by default, so a card opens folded unless setExpanded(true) is called.
     */
    protected boolean expanded;

    public ExpandableTextModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public ExpandableTextModel setText(String text) {
        this.text = text;
        return this;
    }

    public ExpandableTextModel setExpanded(boolean expanded) {
        this.expanded = expanded;
        return this;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.card_expandable_text;
    }

    @Override
    protected Holder createNewHolder() {
        return new Holder();
    }

    @Override
    public void bind(final Holder holder) {
        holder.titleView.setText(title);
        holder.textView.setText(text);
        showExpanded(holder);
        holder.toggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flip changes this model, so a later bind of the same model keeps the
                // reader's choice.
                expanded = !expanded;
                showExpanded(holder);
            }
        });
    }

    private void showExpanded(Holder holder) {
        // For example, expanded false gives at most 3 lines ending in an ellipsis and a read_more
        // toggle; expanded true lifts the limit, drops the ellipsis and shows read_less.
        holder.textView.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        holder.textView.setEllipsize(expanded ? null : TextUtils.TruncateAt.END);
        int toggleText = expanded ? R.string.read_less : R.string.read_more;
        holder.toggleView.setText(toggleText);
    }

    static class Holder extends EpoxyHolder {
        TextView titleView;
        TextView textView;
        TextView toggleView;

        @Override
        protected void bindView(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.card_title);
            textView = (TextView) itemView.findViewById(R.id.card_text);
            toggleView = (TextView) itemView.findViewById(R.id.expand_toggle);
        }
    }
}
