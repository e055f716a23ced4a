/*
 * Chained setters for a hotel list card, each returning this type so calls can be strung together,
 * with equality and hashing over the card's values. The attributes array is the one list that both
 * equals and hashCode compare, so a change in any value there makes two models differ. Four
 * setters go through the parent's own setter; the rest write the field directly.
 */
package unnamed;

import android.view.View;

import com.dallezo.traveller.model.AsyncState;
import com.dallezo.traveller.model.QuoteHotelList;
import com.dallezo.traveller.model.RequestedTrip;

import java.util.Arrays;
import java.util.List;

/**
 * Generated-style subclass of HotelListModel: setters named after the attributes, chained on this
 * type, and equality over the attributes.
 */
public class HotelListModel_ extends HotelListModel {

    public HotelListModel_ state(AsyncState<List<QuoteHotelList>> state) {
        this.state = state;
        return this;
    }

    public HotelListModel_ requestedTrip(RequestedTrip requestedTrip) {
        this.requestedTrip = requestedTrip;
        return this;
    }

    /**
     * Calls the parent's setter and narrows the return type, so a chain started on this class
     * keeps this class.
     */
    @Override
    public HotelListModel_ clickListener(View.OnClickListener clickListener) {
        super.clickListener(clickListener);
        return this;
    }

    public HotelListModel_ tripId(int tripId) {
        this.tripId = tripId;
        return this;
    }

    @Override
    public HotelListModel_ quoteId(int quoteId) {
        super.quoteId(quoteId);
        return this;
    }

    public HotelListModel_ showNewHotelFormat(boolean showNewHotelFormat) {
        this.showNewHotelFormat = showNewHotelFormat;
        return this;
    }

    @Override
    public HotelListModel_ destinationNames(String destinationNames) {
        super.destinationNames(destinationNames);
        return this;
    }

    public HotelListModel_ sectionKey(String sectionKey) {
        this.sectionKey = sectionKey;
        return this;
    }

    public HotelListModel_ shortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
        return this;
    }

    @Override
    public HotelListModel_ urgencyMessage(String urgencyMessage) {
        super.urgencyMessage(urgencyMessage);
        return this;
    }

    // The state object is changed in place by its owner, so its current fields are compared.
    private Object[] attributes() {
        // A click listener counts only as set or unset, so models with listener A and listener B
        // still match. showActionButton is compared even though no setter for it appears here.
        return new Object[]{state != null ? state.state : null, state != null ? state.data : null, requestedTrip,
                clickListener != null, tripId, quoteId, showNewHotelFormat, destinationNames, sectionKey, shortTitle,
                urgencyMessage, showActionButton};
    }

    @Override
    public boolean equals(Object o) {
        // The parent's equality must also hold, so both levels have to agree before the attribute
        // arrays are compared.
        return o == this || (o instanceof HotelListModel_ && super.equals(o)
                && Arrays.equals(attributes(), ((HotelListModel_) o).attributes()));
    }

    @Override
    public int hashCode() {
        // Combines the parent's hash with the same attribute array equals uses, so models that are
        // equal hash alike.
        return 31 * super.hashCode() + Arrays.hashCode(attributes());
    }
}
