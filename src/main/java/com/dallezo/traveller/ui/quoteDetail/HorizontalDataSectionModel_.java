/*
 * Fluent setters for the headings and the click listener, each returning the same model, with
 * equals and hashCode over both fields and the superclass's state.
 */
package com.dallezo.traveller.ui.quoteDetail;

import android.view.View;

import com.dallezo.traveller.model.SectionHeading;

import java.util.Arrays;
import java.util.List;

/**
 * Generated-style subclass of HorizontalDataSectionModel: chained setters and equality over the
 * attributes.
 */
public class HorizontalDataSectionModel_ extends HorizontalDataSectionModel {

    public HorizontalDataSectionModel_ headings(List<SectionHeading> headings) {
        this.headings = headings;
        return this;
    }

    public HorizontalDataSectionModel_ clickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    /**
     * Only the presence of a click listener counts, so swapping one listener for another does not
     * make the model differ; headings compare by the list's own equals.
     */
    private Object[] attributes() {
        return new Object[]{headings, clickListener != null};
    }

    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof HorizontalDataSectionModel_ && super.equals(o)
                && Arrays.equals(attributes(), ((HorizontalDataSectionModel_) o).attributes()));
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Arrays.hashCode(attributes());
    }
}
