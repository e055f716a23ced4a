/*
 * Epoxy model for a row that shows a fixed layout and binds no data.
 */
package com.dallezo.traveller.model;

import android.view.View;

import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.airbnb.epoxy.EpoxyHolder;

public class EmptyViewModel extends EpoxyModelWithHolder {

    public static final String TAG = "EmptyViewModel";

    @Override
    protected EmptyViewHolder createNewHolder() {
        return new EmptyViewHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return 2131427672;
    }

    public class EmptyViewHolder extends EpoxyHolder {

        /**
         * Left empty because the holder keeps no view references; the inflated layout is shown as
         * it is.
         */
        @Override
        protected void bindView(View itemView) {

        }

    }

}
