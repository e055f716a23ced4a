/*
 * A BaseCardView subclass that adds only the three standard view constructors and passes each one
 * to its parent.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.util.AttributeSet;

public class AccommodationsCard extends BaseCardView {

    public AccommodationsCard(Context context) {
        super(context);
    }

    public AccommodationsCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccommodationsCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
