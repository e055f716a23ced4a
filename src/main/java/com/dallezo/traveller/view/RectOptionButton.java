/*
 * Button with a black-background, white-text selected style and a white-background, text_color
 * unselected style, recording the current choice both in a field and in the R.id.button_select
 * tag.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.dallezo.traveller.R;

public class RectOptionButton extends TTButton {

	private boolean selected;

	public RectOptionButton(Context context) {
		super(context);
		// selected is still false here, so each constructor starts the button in the unselected
		// style.
		setOptionSelected(selected);
	}

	public RectOptionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOptionSelected(selected);
	}

	public RectOptionButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOptionSelected(selected);
	}

	public void setOptionSelected(boolean select) {
		if (select) {
			setBackgroundResource(R.drawable.btn_option_display_black);
			setTextColor(Color.WHITE);
		} else {
			setBackgroundResource(R.drawable.btn_option_display_white);
			setTextColor(getResources().getColor(R.color.text_color));
		}
		selected = select;
		// The tag mirrors the flag so code holding only the View can read the selection state.
		setTag(R.id.button_select, select);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		return super.onSaveInstanceState();
	}
}
