package unnamed;

import android.view.View;

import java.util.Arrays;

/**
 * Generated-style subclass of ActionButtonModel: chained setters that keep this type, and
 * equality over the attributes.
 */
public class ActionButtonModel_ extends ActionButtonModel {

    public ActionButtonModel_ title(int title) {
        this.title = title;
        return this;
    }

    @Override
    public ActionButtonModel_ clickListener(View.OnClickListener clickListener) {
        super.clickListener(clickListener);
        return this;
    }

    // A listener counts only by being set, as in Epoxy's generated models.
    private Object[] attributes() {
        return new Object[]{title, clickListener != null};
    }

    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof ActionButtonModel_ && super.equals(o)
                && Arrays.equals(attributes(), ((ActionButtonModel_) o).attributes()));
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Arrays.hashCode(attributes());
    }
}
