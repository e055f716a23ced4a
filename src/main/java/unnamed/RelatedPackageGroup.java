package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.dallezo.traveller.R;

/**
 * First row of a JutsuView content list: an icon and a short text, such as the trip's duration,
 * that opens the gallery when tapped. JutsuView hands the icon in as destinationId and the text
 * as uuid.
 */
public class RelatedPackageGroup extends EpoxyModelWithHolder<RelatedPackageGroup.Holder> {

    /** Drawable resource of the icon. */
    private int destinationId;
    private String uuid;
    private View.OnClickListener clickListener;

    public RelatedPackageGroup destinationId(int destinationId) {
        this.destinationId = destinationId;
        return this;
    }

    public RelatedPackageGroup uuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public RelatedPackageGroup clickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_related_group;
    }

    @Override
    protected Holder createNewHolder() {
        return new Holder();
    }

    @Override
    public void bind(Holder holder) {
        holder.iconView.setImageResource(destinationId);
        holder.textView.setText(uuid);
        holder.itemView.setOnClickListener(clickListener);
    }

    static class Holder extends EpoxyHolder {
        View itemView;
        ImageView iconView;
        TextView textView;

        @Override
        protected void bindView(View itemView) {
            this.itemView = itemView;
            iconView = (ImageView) itemView.findViewById(R.id.group_icon);
            textView = (TextView) itemView.findViewById(R.id.group_text);
        }
    }
}
