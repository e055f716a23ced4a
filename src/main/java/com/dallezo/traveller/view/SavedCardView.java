/*
 * Row for one stored payment card that formats the masked number, issuer name and logo, and
 * collects the CVV. bindCard must be called first; after that, attaching the view or tapping the
 * select row calls updateView, which hides the select row, shows a spinner and looks up the card's
 * first six digits through ApiClient. The callback passes "Credit Card" or "Debit Card" to the
 * OnCardTypeSelectedListener when the lookup returns CC or DC, and otherwise brings the select row
 * back; a failure brings it back too. setSelected expands the CVV area, and isCvvValid checks the
 * entered CVV length against the issuer that PayuUtils resolved.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.payu.india.Model.StoredCard;
import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.CardInfo;
import com.dallezo.traveller.model.PaymentInfo;
import com.dallezo.traveller.model.User;

import unnamed.ApiCallback;
import unnamed.ApiClient;
import unnamed.ApiError;
import unnamed.CardInfoRequest;
import com.payu.india.Payu.PayuUtils;
import rx.Subscription;

public class SavedCardView extends FrameLayout implements View.OnClickListener {

	/**
	 * Issuer code from PayuUtils.getIssuer, such as "VISA" or "AMEX"; it chooses the logo and the
	 * allowed CVV length.
	 */
	private String cardType;
	private StoredCard storedCard;
	private OnCardTypeSelectedListener listener;

	public interface OnCardTypeSelectedListener {
		void onCardTypeSelected(String remaining, String category);
	}
	/**
	 * Kept so onDetachedFromWindow can cancel a running lookup.
	 */
	private Subscription binSubscription;

	private View cardRow;
	private View cardDetailsView;
	private RadioButton radioButton;
	private EditText cvvInput;
	private TextView cvvHint;
	private TextView cardNumberView;
	private TextView cardNameView;
	private ImageView cardLogo;
	private View selectRow;
	private View loadingView;

	public SavedCardView(Context context) {
		super(context);
		// Inflated without a parent and added with a bottom margin of R.dimen.card_divider, so
		// stacked cards keep a gap between them.
		final View inflate = inflate(context, R.layout.view_saved_card, null);
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = (int) getResources().getDimension(R.dimen.card_divider);
		addView(inflate, lp);
		cardRow = findViewById(R.id.row_value);
		cardDetailsView = findViewById(R.id.cardDetails);
		radioButton = (RadioButton) findViewById(R.id.select_button);
		cvvInput = (EditText) findViewById(R.id.cvv);
		cvvHint = (TextView) findViewById(R.id.cvvMin);
		cardNumberView = (TextView) findViewById(R.id.savedEditTxt);
		cardNameView = (TextView) findViewById(R.id.editTxt);
		cardLogo = (ImageView) findViewById(R.id.cardLogo);
		selectRow = findViewById(R.id.mainRow);
		loadingView = findViewById(R.id.progress);
	}

	@Override
	public void onClick(View view) {
		updateView();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		updateView();
	}

	private void updateView() {
		// Does nothing until bindCard has set storedCard.
		if (storedCard != null) {
			fetchBinInfo(storedCard.getMaskedCardNumber());
			selectRow.setVisibility(GONE);
			loadingView.setVisibility(VISIBLE);
		}
	}

	private PayuUtils cardTypeResolver = new PayuUtils();
	private CardInfoRequest binRequest;
	private ApiCallback<PaymentInfo.CardInfo> cardInfoCallback = new
			ApiCallback<PaymentInfo.CardInfo>() {

				@Override
				protected void onSuccess(PaymentInfo.CardInfo cardInfo) {
					onCardInfoReceived(cardInfo);
				}

				protected void onCardInfoReceived(PaymentInfo.CardInfo cardInfo) {
					binRequest =null;
					String category = cardInfo.cardCategory;
					if (!TextUtils.isEmpty(category) && (category.equals("CC") || category.equals("DC"))) {
						// "CC" maps to "Credit Card" and "DC" to "Debit Card"; the select row
						// stays hidden in this branch.
						listener.onCardTypeSelected(storedCard.getMaskedCardNumber(), category.equals("CC") ? "Credit Card" : "Debit Card");
						loadingView.setVisibility(View.GONE);
					} else {
						// Any other or empty category brings the select row back so the card can
						// still be picked.
						selectRow.setVisibility(View.VISIBLE);
						loadingView.setVisibility(View.GONE);
					}
				}

				@Override
				protected void onFailure(ApiError error) {
					binRequest = null;
					selectRow.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
				}
			};

	public void fetchBinInfo(String number) {
		// The number must have at least six characters, otherwise substring throws
		// StringIndexOutOfBoundsException.
		final String substring = number.substring(0, 6);

		final CardInfo cardInfo = new CardInfo();
		cardInfo.alpha = substring;

		final User loggedInUser = BaseActivity.getLoggedInUser();
		// Without a logged-in user no request is made.
		if (loggedInUser != null) {
			binRequest = new CardInfoRequest(loggedInUser.email + "post", cardInfo);
			binSubscription = ApiClient.getInstance().execute(binRequest, cardInfoCallback);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(binSubscription != null) {
			binSubscription.unsubscribe();
		}
	}

	public void bindCard(StoredCard card, OnCardTypeSelectedListener listener) {
		cardType = cardTypeResolver.getIssuer(card.getCardBin());
		storedCard = card;
		this.listener = listener;
		String number = card.getMaskedCardNumber();
		String finalNumber = "";
		// Splits the masked number into groups of four: 16 characters such as "1234XXXXXXXX5678"
		// become "1234 XXXX XXXX 5678 " with a trailing space, while 15 characters end with the
		// last 3 characters and no trailing space.
		for (int i = 0; i < number.length(); i += 4) {
			if (i + 4 > number.length()) {
				finalNumber += number.substring(i, number.length());
				break;
			}
			finalNumber += (number.substring(i, i + 4) + " ");
		}
		cardNumberView.setText(finalNumber);
		final String bankname = card.getIssuingBank();
		String category = card.getCardMode();
		// With bank "Bank" and mode "cc" the text is "Bank Credit Card"; bold runs from the bank
		// name's length to the end, so only " Credit Card" is bold, and with an empty bank name
		// the whole text is bold. Mode matching ignores case, and an unknown mode adds nothing
		// after the bank name.
		String nameString = bankname + (TextUtils.isEmpty(bankname) ? "" : " ") + ("CC".equalsIgnoreCase(category) ? "Credit Card" : ("DC".equalsIgnoreCase(category) ?
				"Debit Card" : ""));
		SpannableStringBuilder s = new SpannableStringBuilder(nameString);
		s.setSpan(new StyleSpan(Typeface.BOLD), bankname.length(), nameString.length(), 0);
		cardNameView.setText(s);
		cardLogo.setImageResource(getCardIconRes(cardType));
		// AMEX allows a 4-digit CVV, every other issuer 3.
		if (cardType.contentEquals("AMEX")) {
			cvvInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
			cvvHint.setText("Please check the 4 digit CVV security code.");
		} else {
			cvvInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
			cvvHint.setText("Please check the 3 digit CVV security code.");
		}
		// Tapping the select row reruns the lookup through onClick.
		selectRow.setOnClickListener(this);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		cardRow.setSelected(selected);
		radioButton.setChecked(selected);
		// Selecting expands the card details and hides the CVV hint; deselecting collapses them
		// and shows the hint.
		cardDetailsView.setVisibility(selected ? VISIBLE : GONE);
		cvvInput.setSelected(selected);
		cvvHint.setVisibility(selected ? GONE : VISIBLE);
	}

	public boolean isCvvValid() {
		// MAES cards skip CVV checking and return true without changing the input styling.
		if (cardType != null && cardType.contentEquals("MAES")) {
			return true;
		}
		final String cvv = getCvv();
		boolean valid = isValidCvv(cardType, cvv);
		// The input's selected state and the hint's visibility follow the result, so an invalid
		// CVV shows the hint again.
		if (!valid) {
			cvvInput.setSelected(false);
			cvvHint.setVisibility(View.VISIBLE);
			return false;
		} else {
			cvvInput.setSelected(true);
			cvvHint.setVisibility(View.GONE);
			return true;
		}
	}

	/**
	 * Validates the CVV for the selected card type
	 *
	 * @param cardType The card type
	 * @param cvvInput The cvv input
	 */
	public boolean isValidCvv(String cardType, String cvvInput) {
		// SMAE always passes; AMEX needs exactly 4 characters and any other type exactly 3, and
		// only the length is checked.
		if (cardType.contentEquals("SMAE") ||
				(cardType.contentEquals("AMEX") & cvvInput
						.length() == 4) ||
				(!cardType.contentEquals("AMEX") &&
						cvvInput.length() == 3)) {
			return true;
		}
		return false;
	}

	private int getCardIconRes(String cardType) {
		switch (cardType) {
			case "VISA":
				return R.drawable.visa;
			case "MAST":
			case "MASTERCARD":
				return R.drawable.mastercard;
			case "DINR":
				return R.drawable.dinesrs;
			case "AMEX":
				return R.drawable.amex;
			case "DISCOVER":
				return R.drawable.discover;
			case "LASER":
				return R.drawable.laser;
			case "MAES":
			case "SMAE":
				return R.drawable.maestro;
			case "JCB":
				return R.drawable.jcb;
			case "RUPAY":
				return R.drawable.ic_rupay;
		}
		// Unknown issuer codes return 0, meaning no drawable resource.
		return 0;
	}

	public String getCvv() {
		// Leading and trailing whitespace is trimmed before validation.
		return cvvInput.getText().toString().trim();
	}
}
