package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyHolder;
import com.dallezo.traveller.R;

/**
 * Quote section with an icon, a title and free text, such as inclusions or terms. An action link
 * shows under the text when actionListener is set. A collapsible section starts folded to a few
 * lines and a tap on the text unfolds it.
 */
public class TextSectionModel extends TaggedSection<TextSectionModel.Holder> implements TrackableSection {

    private static final int COLLAPSED_LINES = 4;

    public String title;
    public String text;
    /** Tab title of the section. */
    public String shortTitle;
    /** Section name sent with analytics events. */
    public String analyticsLabel;
    /** Drawable resource, 0 for none. */
    public int icon;
    public View.OnClickListener actionListener;
    public String actionText;
    public boolean collapsible;

    public String getTitle() {
        return title;
    }

    @Override
    public String getSectionName() {
        return analyticsLabel;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.section_text;
    }

    @Override
    protected Holder createNewHolder() {
        return new Holder();
    }

    @Override
    public void bind(final Holder holder) {
        holder.titleView.setText(title);
        holder.textView.setText(text);
        if (icon != 0) holder.iconView.setImageResource(icon);
        holder.iconView.setVisibility(icon != 0 ? View.VISIBLE : View.GONE);
        holder.textView.setMaxLines(collapsible ? COLLAPSED_LINES : Integer.MAX_VALUE);
        holder.textView.setEllipsize(collapsible ? TextUtils.TruncateAt.END : null);
        holder.textView.setOnClickListener(!collapsible ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.textView.setMaxLines(Integer.MAX_VALUE);
                holder.textView.setEllipsize(null);
            }
        });
        holder.actionView.setVisibility(actionListener != null ? View.VISIBLE : View.GONE);
        holder.actionView.setText(actionText);
        holder.actionView.setOnClickListener(actionListener);
    }

    static class Holder extends EpoxyHolder {
        ImageView iconView;
        TextView titleView;
        TextView textView;
        TextView actionView;

        @Override
        protected void bindView(View itemView) {
            iconView = (ImageView) itemView.findViewById(R.id.section_icon);
            titleView = (TextView) itemView.findViewById(R.id.section_title);
            textView = (TextView) itemView.findViewById(R.id.section_text);
            actionView = (TextView) itemView.findViewById(R.id.section_action);
        }
    }
}
