package unnamed;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.dallezo.traveller.R;

/**
 * Last row of the quote page. It only leaves room under the sections for the bottom buttons.
 */
public class FooterModel extends EpoxyModel<View> {

    @Override
    protected int getDefaultLayout() {
        return R.layout.section_footer;
    }
}
