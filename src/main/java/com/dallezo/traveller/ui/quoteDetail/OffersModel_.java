/*
 * Fluent setters for clickListener, quote and requestedTrip that return the same model, and
 * equality and hash built from them after the superclass's check.
 */
package com.dallezo.traveller.ui.quoteDetail;

import android.view.View;

import com.dallezo.traveller.model.Quote;
import com.dallezo.traveller.model.RequestedTrip;

import java.util.Arrays;

/**
 * Generated-style subclass of OffersModel: chained setters and equality over the attributes.
 */
public class OffersModel_ extends OffersModel {

    public OffersModel_ clickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public OffersModel_ quote(Quote quote) {
        this.quote = quote;
        return this;
    }

    public OffersModel_ requestedTrip(RequestedTrip requestedTrip) {
        this.requestedTrip = requestedTrip;
        return this;
    }

    /**
     * A set listener counts only as true, so two models with different non-null listeners and
     * equal quote and trip are equal and share a hash.
     */
    private Object[] attributes() {
        return new Object[]{clickListener != null, quote, requestedTrip};
    }

    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof OffersModel_ && super.equals(o)
                && Arrays.equals(attributes(), ((OffersModel_) o).attributes()));
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Arrays.hashCode(attributes());
    }
}
