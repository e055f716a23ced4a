package com.dallezo.traveller.model;

import android.view.View;

import unnamed.HolderItemModel;
import unnamed.ItemHolder;

public class EmptyViewModel extends HolderItemModel {

    public static final String TAG = "EmptyViewModel";

    @Override
    protected EmptyViewHolder createHolder() {
        return new EmptyViewHolder();
    }

    @Override
    protected int getDefaultLayout() {
        // Raw layout resource id used when no other layout is set.
        return 2131427672;
    }

    public class EmptyViewHolder extends ItemHolder {

        /**
         * Nothing to bind; the layout is shown as it is.
         */
        @Override
        protected void bindView(View itemView) {

        }

    }

}
