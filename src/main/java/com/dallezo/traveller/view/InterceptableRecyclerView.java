package com.dallezo.traveller.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A horizontal list nested in an InterceptedViewpager. The pager lets the list scroll until its
 * last item is fully shown, and takes the swipe over from there.
 */
public class InterceptableRecyclerView extends RecyclerView {

    public InterceptableRecyclerView(Context context) {
        super(context);
    }

    public InterceptableRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptableRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
