/*
 * Chained setters returning this subclass, and equals and hashCode over one attribute array so
 * Epoxy's diffing sees a changed section.
 */
package unnamed;

import android.view.View;

import com.dallezo.traveller.model.RequestedTrip;

import java.util.Arrays;

/**
 * Generated-style subclass of TravelerInfoModel: chained setters and equality over the attributes.
 */
public class TravelerInfoModel_ extends TravelerInfoModel {

    public TravelerInfoModel_ requestedTrip(RequestedTrip requestedTrip) {
        this.requestedTrip = requestedTrip;
        return this;
    }

    public TravelerInfoModel_ listener(View.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public TravelerInfoModel_ title(String title) {
        this.title = title;
        return this;
    }

    public TravelerInfoModel_ sectionKey(String sectionKey) {
        this.sectionKey = sectionKey;
        return this;
    }

    private Object[] attributes() {
        // The listener counts only as set or unset, so a fresh listener instance on each build
        // leaves the models equal; requestedTrip is compared with its own equals.
        return new Object[]{requestedTrip, listener != null, title, sectionKey};
    }

    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof TravelerInfoModel_ && super.equals(o)
                && Arrays.equals(attributes(), ((TravelerInfoModel_) o).attributes()));
    }

    @Override
    public int hashCode() {
        // Uses the same array as equals, keeping equal models' hashes equal.
        return 31 * super.hashCode() + Arrays.hashCode(attributes());
    }
}
