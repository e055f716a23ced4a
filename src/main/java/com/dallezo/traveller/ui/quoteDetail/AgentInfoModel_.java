/*
 * Fluent setters that fill AgentInfoModel's fields and return the same model, plus equals and
 * hashCode built from those fields on top of the superclass's. Two models are equal when the
 * superclass agrees and every attribute matches, with the listener counted only by whether one is
 * set.
 */
package com.dallezo.traveller.ui.quoteDetail;

import com.dallezo.traveller.model.Quote;
import com.dallezo.traveller.model.RequestedTrip;

import java.util.Arrays;

/**
 * Generated-style subclass of AgentInfoModel: chained setters and equality over the attributes.
 */
public class AgentInfoModel_ extends AgentInfoModel {

    public AgentInfoModel_ listener(OnAgentInfoClickListener listener) {
        this.listener = listener;
        return this;
    }

    public AgentInfoModel_ destinationNames(String destinationNames) {
        this.destinationNames = destinationNames;
        return this;
    }

    public AgentInfoModel_ quote(Quote quote) {
        this.quote = quote;
        return this;
    }

    public AgentInfoModel_ requestedTrip(RequestedTrip requestedTrip) {
        this.requestedTrip = requestedTrip;
        return this;
    }

    public AgentInfoModel_ sectionKey(String sectionKey) {
        this.sectionKey = sectionKey;
        return this;
    }

    /**
     * The listener enters as a boolean, so models with different non-null listeners still compare
     * equal; the other fields compare by their own equals.
     */
    private Object[] attributes() {
        return new Object[]{listener != null, destinationNames, quote, requestedTrip, sectionKey};
    }

    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof AgentInfoModel_ && super.equals(o)
                && Arrays.equals(attributes(), ((AgentInfoModel_) o).attributes()));
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Arrays.hashCode(attributes());
    }
}
