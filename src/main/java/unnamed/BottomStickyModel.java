package unnamed;

import android.view.View;
import android.widget.Button;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.dallezo.traveller.R;

/**
 * In-list copy of the package screen's bottom sticky button. The screen reads where the button
 * sits to decide when its own sticky copy shows.
 */
public class BottomStickyModel extends EpoxyModelWithHolder<BottomStickyModel.Holder> {

    private View.OnClickListener clickListener;
    private Holder boundHolder;

    public BottomStickyModel setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    /**
     * The button while it is bound, else null.
     */
    public Button getStickyButton() {
        return boundHolder != null ? boundHolder.stickyButton : null;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.card_bottom_sticky;
    }

    @Override
    protected Holder createNewHolder() {
        return new Holder();
    }

    @Override
    public void bind(Holder holder) {
        boundHolder = holder;
        holder.stickyButton.setOnClickListener(clickListener);
    }

    @Override
    public void unbind(Holder holder) {
        boundHolder = null;
    }

    static class Holder extends EpoxyHolder {
        Button stickyButton;

        @Override
        protected void bindView(View itemView) {
            stickyButton = (Button) itemView.findViewById(R.id.list_sticky_button);
        }
    }
}
