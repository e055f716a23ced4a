/*
 * Card that renders a Question as a grid of tappable option buttons and tracks which Options are
 * chosen. setQuestion inflates the card layout, fills the title and required marker, and calls
 * createOptionButtons, which builds rows of buttons, seeds the options list with preselected
 * Options and tags each button with its Option and selection flag. onClick reads those tags to
 * toggle a button, keeps options and each Option's selected field in step, allows a single choice
 * for radio templates, and then reports flight and cab preference to any registered listeners.
 * init must run before setQuestion because it creates the inflater and the shared button layout
 * params.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.slider.Option;
import com.dallezo.traveller.model.slider.Question;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.UtilFunctions;

import java.util.ArrayList;

public class RectQuestionView extends CardView implements View.OnClickListener {

	/**
	 * Currently chosen Options; it changes together with each Option's selected field and each
	 * button's R.id.button_select tag.
	 */
	protected ArrayList<Option> options = new ArrayList<>();
	protected ArrayList<TTButton> optionButtons = new ArrayList<>();
	/**
	 * Stays -1 unless set by a subclass or package code, so no title icon is shown by default
	 * because setQuestion requires a value above 0.
	 */
	protected int drawableRes = -1;
	protected View selectedOption;
	protected ViewGroup optionsContainer;
	protected LinearLayout.LayoutParams optionLayoutParams;
	private Question question;
	private LayoutInflater inflater;
    private OnFlightPrefChangeListener flightPrefListener;
	private OnCabPrefChangeListener cabPrefListener;

	public RectQuestionView(Context context) {
		super(context);
		init(context);
	}

	public RectQuestionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RectQuestionView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

    public void setFlightPrefChangeLis(OnFlightPrefChangeListener listener) {
        flightPrefListener = listener;
    }

	public void setCabPrefChangeLis(OnCabPrefChangeListener listener) {
		cabPrefListener = listener;
	}

	public void init(Context context) {
		inflater = LayoutInflater.from(context);
		// A single LayoutParams instance with 8dp side margins is shared by every option button.
		optionLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
				.WRAP_CONTENT);
		optionLayoutParams.leftMargin = UtilFunctions.dpToPx(getContext(), 8);
		optionLayoutParams.rightMargin = UtilFunctions.dpToPx(getContext(), 8);
	}

	public void setQuestion(Question question) {
		this.question = question;
		final View view = inflater.inflate(R.layout.question_rect_multiselect, this, false);
		final TextView titleTextView = (TextView) view.findViewById(R.id.question);
		titleTextView.setText(question.title);
		if (drawableRes > 0) {
			titleTextView.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
		}
		boolean required = Question.isDesktopOrAll(this.question.required);
		view.findViewById(R.id.reqTxt).setVisibility(required ? VISIBLE : GONE);
		optionsContainer = (ViewGroup) view.findViewById(R.id.options_container);
		// selectedOption receives the last preselected button, or null when no option is
		// preselected.
		selectedOption = createOptionButtons(this.question, options, optionsContainer, this);
		addView(view);
	}

	public View createOptionButtons(Question question, ArrayList<Option> options,
									ViewGroup optionsContainer, OnClickListener listener) {

		// Buttons get the TTButtonSmall style through this themed context, while rows use the
		// plain context.
		final Context context = new ContextThemeWrapper(getContext(), R.style.TTButtonSmall);

		TTButton selectedOption = null;
		int optionCnt = question.options.size();
		LinearLayout row = null;
		LinearLayout.LayoutParams layoutRow = null;

		layoutRow = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
				.WRAP_CONTENT);

		optionButtons.clear();
		for (int i = 0; i < optionCnt; i++) {
			// A new row starts every noOfColumns options, e.g. 7 options with noOfColumns 3 start
			// rows at i = 0, 3 and 6, holding 3, 3 and 1 buttons; noOfColumns must be non-zero or
			// the modulo throws ArithmeticException.
			if (i % question.noOfColumns == 0) {
				row = new LinearLayout(getContext());
				// Orientation "horizontal" lays buttons side by side; any other value, including
				// null, stacks them vertically.
				row.setOrientation("horizontal".equals(question.orientation) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
				optionsContainer.addView(row, layoutRow);
				layoutRow.topMargin = UtilFunctions.dpToPx(getContext(), 10);
			}

			Option option = question.options.get(i);

			// Preselected options seed the options list, and the contains check below then styles
			// their buttons as selected.
			if (option.selected) {
				options.add(option);
			}

			final TTButton button = new TTButton(context);
			button.setText(" " + option.name + " ");
			button.setFocusable(true);
			button.setSingleLine();
			button.setGravity(Gravity.CENTER);

			if (options.contains(option)) {
				button.setBackgroundResource(R.drawable.btn_option_display_black);
				button.setTextColor(Color.WHITE);
				button.setTag(R.id.button_select, true);
				selectedOption = button;
			} else {
				button.setTag(R.id.button_select, false);
				button.setBackgroundResource(R.drawable.btn_option_display_white);
				button.setTextColor(getResources().getColor(R.color.text_color));
			}

			button.setOnClickListener(listener);
			// onClick depends on both tags: R.id.tag_value carries the Option and
			// R.id.button_select the current state.
			button.setTag(R.id.tag_value, option);

			row.addView(button, optionLayoutParams);
			optionButtons.add(button);

		}

		return selectedOption;
	}

	@Override
	public void onClick(View v) {

		boolean isSelected = false;
		// A view without the selection tag is treated as unselected.
		if (v.getTag(R.id.button_select) != null) {
			isSelected = (boolean) v.getTag(R.id.button_select);
		}
		if (isSelected) {
			Option option = (Option) v.getTag(R.id.tag_value);

			int index = options.indexOf(option);
			if (index >= 0) {
				options.remove(index);
			} else {
				LogUtils.debug("TAG", "not found");
			}
			v.setTag(R.id.button_select, !isSelected);
			option.selected = !isSelected;
			v.setBackgroundResource(R.drawable.btn_option_display_white);
			((TextView) v).setTextColor(getResources().getColor(R.color.text_color));
		} else {
			Option option = (Option) v.getTag(R.id.tag_value);

			options.add(option);

			v.setBackgroundResource(R.drawable.btn_option_display_black);
			((TextView) v).setTextColor(Color.WHITE);
			v.setTag(R.id.button_select, !isSelected);
			option.selected = !isSelected;
			// For radio
			if ("radio".equals(question.templateType) || "radio_button".equals(question.templateType)) {
				// For "radio" and "radio_button" templates every other button is reset to
				// unselected and its Option removed, so at most one option stays chosen; other
				// templates allow several.
				for (int i = 0; i < optionButtons.size(); i++) {
					View button = optionButtons.get(i);
					if (!button.equals(v)) {
						button.setBackgroundResource(R.drawable.btn_option_display_white);
						((TextView) button).setTextColor(getResources().getColor(R.color.text_color));
						button.setTag(R.id.button_select, false);
						Option radioOption = (Option) button.getTag(R.id.tag_value);
						radioOption.selected = false;
						if (options.indexOf(radioOption) > -1) {
							options.remove(radioOption);
						}
					}
				}
			}
		}
        // Listeners are told after every click, with values computed by Question helpers from the
        // whole current options list.
        if (flightPrefListener != null) {
            flightPrefListener.onFlightPrefChanged(Question.isFlightYes(options));
        }
		if (cabPrefListener != null) {
			cabPrefListener.onCabPrefChanged(Question.isCabYes(options));
		}

	}

	/**
	 * Interface for cab preference toggle
	 */
	public interface OnCabPrefChangeListener {
		public void onCabPrefChanged(boolean cabPref);
	}

    /**
     * Interface for flight preference toggle
     */
    public interface OnFlightPrefChangeListener {
        public void onFlightPrefChanged(boolean flightPref);
    }
}
