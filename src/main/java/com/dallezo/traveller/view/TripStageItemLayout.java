/*
 * Item layout that binds its title, subtitle and image children after inflation and restyles them
 * whenever its selected state changes. onFinishInflate must have run, so the views were found by
 * id, before setTitle, setDescription, setImage or setSelected is called; until then the fields
 * are null.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallezo.traveller.R;

import android.support.v4.content.ContextCompat;

public class TripStageItemLayout extends RelativeLayout {

    private TextView titleView = null;
    private TextView descriptionView;
    private ImageView imageView;

    public TripStageItemLayout(Context context) {
        super(context);
    }


    public TripStageItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.titleView = (TextView) findViewById(R.id.item_white_card_title);
        this.descriptionView = (TextView) findViewById(R.id.item_white_card_subtitle);
        this.imageView  = (ImageView) findViewById(R.id.item_white_card_image);
    }

    public void setTitle(String text) {
        titleView.setText(text);
    }

    public void setDescription(String text) {
        descriptionView.setText(text);
    }

    public void setImage(int imageId) {
        imageView.setImageResource(imageId);
    }

    /**
     * When selected, the item shows white text, a colorSecondary image background and a white
     * tint. When unselected, it shows colorTextCardLight text, a white image background and a
     * colorStage tint.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setBackgroundResource(selected? R.drawable.bg_trip_stage_selected : R.drawable.bg_trip_stage);
        titleView.setTextColor(
                selected? ContextCompat.getColor(getContext(), android.R.color.white) :
                ContextCompat.getColor(getContext(), R.color.colorTextCardLight));
        descriptionView.setTextColor(
                selected? ContextCompat.getColor(getContext(), android.R.color.white) :
                        ContextCompat.getColor(getContext(), R.color.colorTextCardLight));
        imageView.setBackgroundColor(
                selected? ContextCompat.getColor(getContext(), R.color.colorSecondary) :
                        ContextCompat.getColor(getContext(), android.R.color.white));
        imageView.setColorFilter(selected?
                ContextCompat.getColor(getContext(), android.R.color.white) :
                ContextCompat.getColor(getContext(), R.color.colorStage));
    }

    /**
     * Returns the superclass state unchanged; this view stores nothing of its own.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        return superState;
    }

}
