package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.dallezo.traveller.R;

/**
 * In-list copy of the package screen's top sticky bar, with its enquire button. The screen reads
 * where the bar sits to decide when its own sticky copy shows.
 */
public class TopStickyModel extends EpoxyModelWithHolder<TopStickyModel.Holder> {

    private View.OnClickListener clickListener;
    private Holder boundHolder;

    public TopStickyModel setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    /**
     * The bar's view while it is bound, else null.
     */
    public LinearLayout getStickyLayout() {
        return boundHolder != null ? boundHolder.stickyLayout : null;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.card_top_sticky;
    }

    @Override
    protected Holder createNewHolder() {
        return new Holder();
    }

    @Override
    public void bind(Holder holder) {
        boundHolder = holder;
        holder.enquireButton.setOnClickListener(clickListener);
    }

    @Override
    public void unbind(Holder holder) {
        boundHolder = null;
    }

    static class Holder extends EpoxyHolder {
        LinearLayout stickyLayout;
        View enquireButton;

        @Override
        protected void bindView(View itemView) {
            stickyLayout = (LinearLayout) itemView.findViewById(R.id.list_sticky_layout);
            enquireButton = itemView.findViewById(R.id.sticky_enquire_button);
        }
    }
}
