/*
 * Text field with a toggle icon at the end edge, or the start edge in right-to-left layouts, that
 * switches between masked and plain input types. The icon appears once text is entered. Emptying
 * the text removes it and restores masking. A touch in the icon zone calls
 * togglePasswordVisibility, which flips passwordShown, reapplies the input type and swaps the
 * icon. After setError, the next edit that leaves text clears the compound drawables and restores
 * the toggle icon. The visible state survives recreation through SavedState.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dallezo.traveller.R;
import android.support.graphics.drawable.VectorDrawableCompat;

public class PasswordEditText extends AppCompatEditText {

	private boolean errorShown;
	private boolean clickToggles;
	private boolean forceDefaultTypeface;
	private boolean keepIconColor;
	private boolean passwordShown;
	private boolean touchPending;
	private boolean iconShown;
	private boolean isRtl;
	private boolean isPasswordInput;
	/**
	 * Fallback drawable resource ids, replaced by the layout's attributes when these are given.
	 */
	private int hiddenIconRes = 2131231280;
	private int visibleIconRes = 2131231281;
	private Drawable visibleIcon, hiddenIcon;

	public PasswordEditText(final Context context) {
		this(context, null);
	}

	public PasswordEditText(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs, 0);
	}

	public PasswordEditText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(attrs, defStyleAttr);
	}

	public void initAttributes(final AttributeSet attrs, final int defStyleAttr) {
		if (attrs != null) {
			// Attributes are read by index in the PasswordEditText styleable; missing icon
			// attributes keep the fallback ids.
			TypedArray values = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.PasswordEditText, defStyleAttr, 0);

			try {
				hiddenIconRes = values.getResourceId(3, hiddenIconRes);
				visibleIconRes = values.getResourceId(2, visibleIconRes);
				clickToggles = values.getBoolean(1, false);
				forceDefaultTypeface = values.getBoolean(4, false);
				keepIconColor = values.getBoolean(0, false);
			} finally {
				values.recycle();
			}
		}
		// mutate gives each icon its own state, so the alpha set below does not alter other
		// drawables loaded from the same resource.
		visibleIcon = VectorDrawableCompat.create(getResources(), visibleIconRes, null).mutate();
		hiddenIcon = VectorDrawableCompat.create(getResources(), hiddenIconRes, null).mutate();

		if (!keepIconColor) {
			// Unless keepIconColor is set, the icons are dimmed to alpha 137 and 96 out of 255.
			visibleIcon.setAlpha(137);
			hiddenIcon.setAlpha(96);
		}
		if (forceDefaultTypeface) {
			setTypeface(Typeface.DEFAULT);
		}

		// Both flags are computed once here, so later changes to layout direction or input type
		// are not seen.
		isRtl = isRtl();
		isPasswordInput = isPasswordInputType();
		this.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {}

			@Override
			public void afterTextChanged(final Editable s) {
				// With text, an error icon is cleared and the toggle icon shown. With empty text,
				// masking is restored and the icon removed.
				if (s.length() > 0) {
					if (errorShown) {
						PasswordEditText.this.setCompoundDrawables(null, null, null, null);
						errorShown = false;
						updateIcon(true);
					}
					if (!iconShown) {
						updateIcon(true);
					}
				} else {
					passwordShown = false;
					updateInputType();
					updateIcon(false);
				}
			}
		});

	}

	private boolean isRtl() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return (getResources().getConfiguration().getLayoutDirection() == 1);
		}
		return false;
	}

	private boolean isPasswordInputType() {
		final int inputType = getInputType();
		// This tests number-class bits, not a text password variation, so it is true for any
		// number-class input type; the result picks the numeric branches of updateInputType.
		final boolean pwdFlag = (inputType & InputType.TYPE_CLASS_NUMBER) == InputType.TYPE_CLASS_NUMBER;

		boolean numPwdFlag = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			numPwdFlag = (inputType & InputType.TYPE_NUMBER_VARIATION_PASSWORD) == InputType.TYPE_NUMBER_VARIATION_PASSWORD;
		}
		return pwdFlag || numPwdFlag;

	}

	@Override
	public Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		return new SavedState(superState, passwordShown);
	}

	@Override
	public void onRestoreInstanceState(final Parcelable state) {
		// Assumes the state is this class's SavedState; the icon is shown only if the restored
		// text is non-empty.
		final SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		passwordShown = savedState.isPasswordVisible();
		updateInputType();
		updateIcon(getText().length() > 0);
	}

	@Override
	public void setError(final CharSequence error) {
		super.setError(error);
		// Marks that the error icon holds the compound drawables, for afterTextChanged to clear on
		// the next edit.
		errorShown = true;
	}

	@Override
	public void setError(final CharSequence error, final Drawable icon) {
		super.setError(error, icon);
		errorShown = true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// The hit zone is the icon width plus 100 px from the end edge. For example, with a view
		// width of 1080 and a 48 px icon, x >= 932 hits. hiddenIcon bounds are used for both icons,
		// so both are assumed to be the same width.
		if (iconShown) {

			final Rect bounds = hiddenIcon.getBounds();
			final int x = (int) event.getX();

			final int threshold;
			if (isRtl) {
				threshold = bounds.width() + 100;
			} else {
				threshold = this.getWidth() - bounds.width() - 100;
			}

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A toggle on press happens only with clickToggles set; touchPending then
					// records it for the matching release.
					if (clickToggles && (isRtl ? (x <= threshold) : (x >= threshold))) {
						togglePasswordVisibility();
						event.setAction(MotionEvent.ACTION_CANCEL); // the field itself sees a cancelled touch
						touchPending = true;
					}
					break;
				case MotionEvent.ACTION_UP:
					// On release, toggles when the lift is in the zone or a press set
					// touchPending, then clears the flag.
					if (touchPending || (isRtl ? (x <= threshold) : (x >= threshold))) {
						togglePasswordVisibility();
						event.setAction(MotionEvent.ACTION_CANCEL); // the field itself sees a cancelled touch
						touchPending = false;
					}
					break;
			}
		}

		// The event still reaches the base class, rewritten to ACTION_CANCEL when a toggle
		// happened.
		return (super.onTouchEvent(event));
	}

	private void updateIcon(final boolean shown) {
		if (shown) {
			final Drawable newIcon = passwordShown ? visibleIcon : hiddenIcon;
			iconShown = true;
			// Intrinsic bounds give the drawable a width, which onTouchEvent reads to place the
			// touch zone.
			setCompoundDrawablesWithIntrinsicBounds(isRtl ? newIcon : null, null, isRtl ? null : newIcon, null);
		} else {
			setCompoundDrawables(null, null, null, null);
			iconShown = false;
		}
	}

	private void togglePasswordVisibility() {
		passwordShown = !passwordShown;
		updateInputType();
		updateIcon(true);
	}

	private void updateInputType() {

		if (passwordShown) {
			if (isPasswordInput) {
				// When shown, numeric input drops the password variation and text input uses the
				// visible-password variation.
				this.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else {
				this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
		} else {
			if ((isPasswordInput) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
				this.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			} else {
				this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}
		// Moves the cursor to the end of the text after the input type changes.
		setSelection(getText().length());
		// Password input types switch the typeface to monospace, so the default typeface is
		// applied again when forced.
		if (forceDefaultTypeface) {
			setTypeface(Typeface.DEFAULT);
		}

	}

	/**
	 * An {@link View.BaseSavedState} child class that keeps whether the password is visible.
	 */
	public static class SavedState extends View.BaseSavedState {
		public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(final Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(final int size) {
				return new SavedState[size];
			}
		};

		private final boolean passwordVisible;

		/**
		 * Constructor called from {@link PasswordEditText#onSaveInstanceState()}
		 */
		private SavedState(final Parcelable superState, final boolean passwordShown) {
			super(superState);
			passwordVisible = passwordShown;
		}

		/**
		 * Constructor called when recreating instance
		 */
		private SavedState(final Parcel in) {
			super(in);
			// Reads the byte that writeToParcel writes after the superclass state.
			passwordVisible = in.readByte() != 0;
		}

		public boolean isPasswordVisible() {
			return passwordVisible;
		}

		/**
		 * Serialize this object into {@code dest}.
		 *
		 * @param dest  The Parcel in which the object should be written.
		 * @param flags Additional flags about how the object should be written. May be 0 or
		 *              {@link #PARCELABLE_WRITE_RETURN_VALUE}.
		 * @see #PARCELABLE_WRITE_RETURN_VALUE
		 */
		@Override
		public void writeToParcel(final Parcel dest, final int flags) {
			super.writeToParcel(dest, flags);
			dest.writeByte((byte) (passwordVisible ? 1 : 0));
		}
	}
}
