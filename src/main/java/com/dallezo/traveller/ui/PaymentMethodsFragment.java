/*
 * Shows the payment options for a trip and sends the user's choice on to the host activity. The
 * host supplies a PaymentInfo and a PayuResponseData, either in onActivityCreated or later through
 * updatePaymentInfo. Each time, bindPaymentDetails redraws the screen from them: it hides options
 * that aren't offered, shows gateway-charge notes and the amount, adds clickable fee-info icons
 * and shows or hides a GST residence form. Tapping an option builds a PaymentAnalyticsInfo, fires
 * the annotated tracking hook and calls the matching listener callback. If the GST form is
 * showing, the tap also posts the traveller's residence details to the API.
 */
package com.dallezo.traveller.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.PaymentActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.PaymentAnalyticsInfo;
import com.dallezo.traveller.model.PaymentInfo;
import com.dallezo.traveller.model.PayuResponseData;
import com.dallezo.traveller.model.TravelerResidenceInfo;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.TrackableHashMap;
import com.dallezo.traveller.utils.UtilFunctions;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.EventObject;
import it.sephiroth.android.library.tooltip.Tooltip;
import unnamed.ResidenceInfoRequest;
import unnamed.TrackEvent;

/**
 * The host activity must implement PaymentMethodListener, which onAttach checks. It must also be a
 * PaymentActivity, because onActivityCreated casts it to one.
 */
public class PaymentMethodsFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Has one callback per payment row. onClick calls the callback that matches the tapped row,
	 * passing the attributes from PaymentAnalyticsInfo.getTrackableAttributes().
	 */
	public interface PaymentMethodListener {

		void trackSavedCardPayment(final TrackableHashMap attributes);

		void trackCreditCardPayment(final TrackableHashMap attributes);

		void trackDebitCardPayment(final TrackableHashMap attributes);

		void trackEmiPayment(final TrackableHashMap attributes);

		void trackNetBankingPayment(final TrackableHashMap attributes);

		void trackNeftPayment(final TrackableHashMap attributes);

		void trackSecondWalletPayment(final TrackableHashMap attributes);

		void trackWalletPayment(final TrackableHashMap attributes);

		void trackPaytmPayment(final TrackableHashMap attributes);
    }

	private static final String TAG = "PaymentMethodsFragment";

	/**
	 * Set in onAttach from the host context, and used only by onClick.
	 */
	private PaymentMethodListener listener;

	/**
	 * Read from the arguments and shown as-is in the installation and agent text views.
	 */
	private String destination;
	private String agentName;

	/**
	 * Stays null until onActivityCreated or updatePaymentInfo sets it. While it is null, taps are
	 * ignored and the amount shows as empty text.
	 */
	private PaymentInfo paymentInfo;

	/**
	 * While this is null, the saved-card and EMI rows keep their layout visibility.
	 */
	private PayuResponseData payuResponse;

	private TextView paytmOfferView;

	/**
	 * Assigned on every showGstSection call. onClick reads its visibility to decide whether to
	 * save residence info.
	 */
	private View gstSection;

	/**
	 * Copies only the destination and agent-name keys into a fresh Bundle. A missing key is stored
	 * as null, and onCreate turns that into "" through its default.
	 */
	public static PaymentMethodsFragment newInstance(final Bundle extras) {
		Bundle args = new Bundle();
		args.putString("arg_destination",
				extras.getString("arg_destination"));
		args.putString("ARG_AGENT_NAME",
				extras.getString("ARG_AGENT_NAME"));
		PaymentMethodsFragment fragment = new PaymentMethodsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setScreenName(Autils.toScreenName("Payment Page"));
		// This needs the arguments bundle that newInstance sets. Without it, getArguments()
		// returns null here.
		destination = getArguments().getString("arg_destination", "");
		agentName = getArguments().getString("ARG_AGENT_NAME", "");
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		try {
			// A host that doesn't implement the interface fails right away at attach time, with a
			// message instead of a bare cast error.
			listener = (PaymentMethodListener) context;
		} catch (ClassCastException ex) {
			throw new ClassCastException(context.toString()
					+ " must implement OnPaymentMethodClickListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_paymentmethods, container,
				false);
		final Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_action_back_black);
		toolbar.setTitle("PAYMENT METHOD");
		// The back arrow uses the activity's normal back handling. The null check covers a click
		// that arrives after the fragment has detached.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null)
					getActivity().onBackPressed();
			}
		});
		return v;
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// All nine option rows share this fragment as their click listener, and onClick tells them
		// apart by view id.
		view.findViewById(R.id.savedcard).setOnClickListener(this);
		view.findViewById(R.id.debitcard).setOnClickListener(this);
		view.findViewById(R.id.creditcard).setOnClickListener(this);
		view.findViewById(R.id.netbanking).setOnClickListener(this);
		view.findViewById(R.id.NEFT).setOnClickListener(this);
		view.findViewById(R.id.secondwallet).setOnClickListener(this);
		view.findViewById(R.id.wallet).setOnClickListener(this);
		view.findViewById(R.id.emi).setOnClickListener(this);
		view.findViewById(R.id.paytm).setOnClickListener(this);

		paytmOfferView = (TextView) view.findViewById(R.id.paytmOfferView);

		final TextView gstToggle = (TextView) view.findViewById(R.id.gst);
		gstToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the GST message. If it is visible, it is hidden and the icon becomes
				// "expand". If it is hidden, it is shown and the icon becomes "collapse".
				final View msgView = view.findViewById(R.id.gstMessage);
				boolean expanded = msgView.getVisibility() == View.VISIBLE;
				msgView.setVisibility(expanded ? View.GONE : View.VISIBLE);
				gstToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0, expanded
						? R.drawable.ic_action_expand
						: R.drawable.ic_action_collapse, 0);
			}
		});

		// On first creation this runs before onActivityCreated has fetched the data, so both
		// fields may still be null. The bind in onActivityCreated then fills in the real values.
		bindPaymentDetails(view);
	}

	@Override
	protected void onRefreshRequested() {
		super.onRefreshRequested();
	}

	/**
	 * Looks up the section again on each call and stores it for onClick. When shown, it builds the
	 * GSTIN info line with a tappable icon, fills the state spinner and links the residence
	 * spinner to the destination checkbox.
	 */
	public void showGstSection(final View view, boolean show) {
		gstSection = view.findViewById(R.id.gstSection);
		if (show) {
			gstSection.setVisibility(View.VISIBLE);
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
			String text = getString(R.string.gst_info_text);
			spannableStringBuilder.append(text);
			ImageSpan imageSpan = new ImageSpan(getContext(),
					R.drawable.ic_action_info, DynamicDrawableSpan.ALIGN_BASELINE);
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View view) {
					UtilFunctions.showTooltipAt(getContext(), view,
							paymentInfo.gstinInfoText,
							Tooltip.Gravity.BOTTOM);
				}

				// This empty override stops ClickableSpan's default underline and link colour, so
				// the text keeps its normal look.
				@Override
				public void updateDrawState(TextPaint ds) {
				}
			};
			// The image span covers the first two of three added spaces. For text of length 20,
			// the builder grows to 23, the icon spans [20,22) and the click span [0,22). That way
			// a tap on the text or the icon opens the tooltip.
			spannableStringBuilder.append("   ");
			spannableStringBuilder.setSpan(imageSpan, text.length(),
					spannableStringBuilder.length() - 1,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			spannableStringBuilder.setSpan(clickableSpan, 0,
					spannableStringBuilder.length() - 1,
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			TextView textView = (TextView) gstSection
					.findViewById(R.id.gstinTooltip);
			// Taps only reach a ClickableSpan when LinkMovementMethod is set. The transparent
			// highlight hides the press-highlight behind the span.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.setHighlightColor(Color.TRANSPARENT);
			textView.setText(spannableStringBuilder);

			// onClick treats position 0 of this spinner as "no state chosen".
			Spinner stateSpinner = (Spinner) gstSection.findViewById(R.id.stateSpinner);
			stateSpinner.setAdapter(new PaymentMethodAdapter(getContext(),
					android.R.layout.simple_spinner_dropdown_item,
					android.R.id.text1, getContext().getResources()
						.getStringArray(R.array.indian_states)));

			// The residence spinner follows the checkbox: shown when checked, hidden when not. The
			// visibility is also set once right after attaching the listener, so it matches a
			// checkbox state that is already set.
			CheckBox destinationMatch = (CheckBox) view
					.findViewById(R.id.destinationMatch);
			destinationMatch.setOnCheckedChangeListener(
					new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					view.findViewById(R.id.residenceSpinner)
							.setVisibility(b ? View.VISIBLE : View.GONE);
				}
			});
			view.findViewById(R.id.residenceSpinner)
					.setVisibility(destinationMatch.isChecked()
							? View.VISIBLE : View.GONE);
		} else {
			gstSection.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both getters come from PaymentActivity, so a different host activity causes a
		// ClassCastException here.
		payuResponse = ((PaymentActivity) getActivity()).getPayuResponse();
		paymentInfo = ((PaymentActivity) getActivity()).getPaymentInfo();
		// This redraws the view that onViewCreated bound without data, now that both objects have
		// been fetched.
		if (getView() != null) {
			bindPaymentDetails(getView());
		}
	}

	/**
	 * Can be called several times. The charge messages have their visibility set both ways on
	 * every call, but the saved-card, EMI and Paytm rows are only ever hidden here.
	 */
	private void bindPaymentDetails(View view) {
		if (payuResponse != null) {
			boolean hasStoredCards = payuResponse.hasStoredCards();
			if (!hasStoredCards)
				view.findViewById(R.id.savedcard).setVisibility(View.GONE);

			boolean hasEmis = payuResponse.hasEmis();
			if (!hasEmis)
				view.findViewById(R.id.emi).setVisibility(View.GONE);
		}

		// %% gives a literal percent sign. For example, pg_charges 2.5 gives "2.5% extra gateway
		// charges.".
		if (paymentInfo != null && paymentInfo.pg_charges > 0) {
			final String extraCharges = String.format("%s%% extra gateway charges.",
					paymentInfo.pg_charges);
			((TextView) view.findViewById(R.id.creditCardsMsg)).setText(extraCharges);
			((TextView) view.findViewById(R.id.debitCardsMsg)).setText(extraCharges);
			((TextView) view.findViewById(R.id.emiMsg)).setText(extraCharges);
			((TextView) view.findViewById(R.id.NEFTsMsg)).setText(extraCharges);
			((TextView) view.findViewById(R.id.walletMsg)).setText(extraCharges);
			((TextView) view.findViewById(R.id.secondWalletsMsg)).setText(extraCharges);
			((TextView) view.findViewById(R.id.netBankingMsg)).setText(extraCharges);
		}

		// The Paytm row is hidden only when paymentInfo exists without paytmInfo. When there is
		// offer text, the label reads "Paytm | <offer>".
		if (paymentInfo != null && paymentInfo.paytmInfo == null) {
			view.findViewById(R.id.paytm).setVisibility(View.GONE);
		} else if (paymentInfo != null && paymentInfo.paytmInfo != null &&
				!TextUtils.isEmpty(paymentInfo.paytmInfo.offerText)) {
			paytmOfferView.setText(String.format("Paytm | %s",
					paymentInfo.paytmInfo.offerText));
		}

		// The saved-cards message also gets this visibility, even though the code above never sets
		// its text.
		boolean extraChargesAvailable = paymentInfo != null &&
				paymentInfo.pg_charges > 0;

		int visibility = extraChargesAvailable ? View.VISIBLE : View.GONE;
		view.findViewById(R.id.creditCardsMsg).setVisibility(visibility);
		view.findViewById(R.id.debitCardsMsg).setVisibility(visibility);
		view.findViewById(R.id.emiMsg).setVisibility(visibility);
		view.findViewById(R.id.NEFTsMsg).setVisibility(visibility);
		view.findViewById(R.id.savedCardsMsg).setVisibility(visibility);
		view.findViewById(R.id.walletMsg).setVisibility(visibility);
		view.findViewById(R.id.secondWalletsMsg).setVisibility(visibility);
		view.findViewById(R.id.netBankingMsg).setVisibility(visibility);
		// "#.00" always prints two decimals with an optional integer part, so 1234.5 becomes
		// "1234.50" and 0.5 becomes ".50". The currency name and a space go in front.
		NumberFormat formatter = new DecimalFormat("#.00");
		((TextView) view.findViewById(R.id.amount))
				.setText(paymentInfo == null ? "" : UtilFunctions
						.getCurrencyName(getActivity(), paymentInfo.currency)
						+ " "
						+ formatter.format(paymentInfo.amountActual));
		((TextView) view.findViewById(R.id.discountmessage))
				.setVisibility(View.GONE);
		if (paymentInfo != null) {
			// Builds up to two lines: the short convenience-fee text with an info icon, then the
			// unpaid checkout-charge text with its own icon. If neither is added, the view stays
			// hidden.
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
			if (!TextUtils.isEmpty(paymentInfo.txtCfeeShort)) {
				String text = paymentInfo.txtCfeeShort;
				spannableStringBuilder.append(text);
				ImageSpan imageSpan = new ImageSpan(getActivity(),
						R.drawable.ic_action_info,
						DynamicDrawableSpan.ALIGN_BASELINE);
				ClickableSpan clickableSpan = new ClickableSpan() {
					@Override
					public void onClick(View view) {
						// When GST applies or there is no destCharge, a tooltip shows the full fee
						// text. Otherwise a dialog shows the fee breakdown map, along with the
						// checkout text when there is one.
						if (paymentInfo.gst || paymentInfo.destCharge == null) {
							UtilFunctions.showTooltipAt(getContext(), view,
									paymentInfo.txtCfee, Tooltip.Gravity.TOP);
						} else {
							String checkout = paymentInfo.checkoutCharges == null ? null
									: paymentInfo.checkoutCharges.checkoutText;
							CfeeFeeBreakupDialog dialog = CfeeFeeBreakupDialog
									.newInstance(paymentInfo.destCharge.cfee.breakageHashMap,
											paymentInfo.gst,
											paymentInfo.txtCfee,
											checkout);
							showDialog(dialog, "CfeeFeeBreakupDialog");
						}
					}

					@Override
					public void updateDrawState(TextPaint ds) {

					}
				};
				// With four spaces, the icon covers the third one. For text of length 10, the
				// builder becomes 14 long, the icon spans [12,13) and the click span [0,13).
				spannableStringBuilder.append("    ");
				spannableStringBuilder.setSpan(imageSpan,
						spannableStringBuilder.length() - 2,
						spannableStringBuilder.length() - 1,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				spannableStringBuilder.setSpan(clickableSpan, 0,
						spannableStringBuilder.length() - 1,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			// The checkout line is added only when checkout charges exist, the checkout fee is not
			// yet paid and the short text is non-empty.
			if (paymentInfo.checkoutCharges != null
					&& !paymentInfo.checkoutCharges.isCheckoutFeePaid
					&& !TextUtils.isEmpty(paymentInfo.checkoutCharges.checkoutTextShort)) {
				ImageSpan imageSpan = new ImageSpan(getActivity(),
						R.drawable.ic_action_info,
						DynamicDrawableSpan.ALIGN_BASELINE);
				ClickableSpan clickableSpan = new ClickableSpan() {
					@Override
					public void onClick(View view) {
						UtilFunctions
								.showTooltipAt(getContext(), view,
										paymentInfo.checkoutCharges.checkoutText,
										Tooltip.Gravity.BOTTOM);
					}

					@Override
					public void updateDrawState(TextPaint ds) {
					}
				};
				spannableStringBuilder.append("\n");
				// start marks where the checkout text begins, so its click span does not overlap
				// the fee line above it.
				int start = spannableStringBuilder.length();
				spannableStringBuilder.append(paymentInfo.checkoutCharges.checkoutTextShort);
				spannableStringBuilder.append("    ");
				spannableStringBuilder.setSpan(imageSpan,
						spannableStringBuilder.length() - 2,
						spannableStringBuilder.length() - 1,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				// The icon and click span use the same length-2 and length-1 offsets as the fee
				// line, but here they are measured after the checkout text.
				spannableStringBuilder.setSpan(clickableSpan, start,
						spannableStringBuilder.length() - 1,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			TextView discountMessage = (TextView) view.findViewById(R.id.tripdiscount);
			discountMessage.setText(spannableStringBuilder);
			discountMessage.setMovementMethod(LinkMovementMethod.getInstance());
			// Hidden when neither line was added and the builder is still empty.
			discountMessage.setVisibility(spannableStringBuilder.length() > 0
					? View.VISIBLE : View.GONE);
		}
		((TextView) view.findViewById(R.id.installation)).setText(destination);
		((TextView) view.findViewById(R.id.agent)).setText(agentName);
		// The GST section shows only when paymentInfo.gst is true. A null paymentInfo hides it.
		showGstSection(view, paymentInfo == null ? false : paymentInfo.gst);
	}

	/**
	 * Replaces both data objects. If the view exists, it is redrawn now; otherwise the next
	 * onViewCreated binds the new values.
	 */
	public void updatePaymentInfo(PaymentInfo info, PayuResponseData response) {
		paymentInfo = info;
		payuResponse = response;
		if (getView() != null) {
			bindPaymentDetails(getView());
		}
	}

	/**
	 * Clicks are ignored until paymentInfo is set, and gstSection must be assigned. bindPaymentDetails always
	 * calls showGstSection, so gstSection is set once the view exists.
	 */
	@Override
	public void onClick(View v) {
		if (paymentInfo == null)
			return;
		// These fields are the same for every option: funnel step 3, the PayU gateway and the
		// current amount and screen. The Paytm case overrides only the gateway.
		PaymentAnalyticsInfo paymentAnalyticsInfo = new PaymentAnalyticsInfo();
		paymentAnalyticsInfo.gateway = "PAYMENT_GATEWAY_PAYU";
		paymentAnalyticsInfo.gaValue = Autils.addEpsilon(paymentInfo.amount);
		paymentAnalyticsInfo.paymentInfo = paymentInfo;
		paymentAnalyticsInfo.funnelStep = 3;
		paymentAnalyticsInfo.gaLabel = "Payment Method Selected";
		paymentAnalyticsInfo.referrerUri = referrerUri;
		paymentAnalyticsInfo.screenName = getScreenName();

		// Each case sets the method code and an event origin built from the row's title, then
		// fires the annotated hook, then calls its own listener callback. Credit and debit share
		// one method code, and so do the three wallet-style rows.
		switch (v.getId()) {
			case R.id.savedcard:
				paymentAnalyticsInfo.method = "PAYMENT_MODE_SAVED_CARD";
				paymentAnalyticsInfo.eventOrigin = Autils.buildEventOriginUri(getScreenName(),
						"Page Menu", "", getString(R.string.title_savedcard));
				onPaymentMethodClick(paymentAnalyticsInfo);
				listener.trackSavedCardPayment(paymentAnalyticsInfo
						.getTrackableAttributes());
				break;
			case R.id.creditcard:
				paymentAnalyticsInfo.method = "PAYMENT_MODE_CC_DC";
				paymentAnalyticsInfo.eventOrigin = Autils.buildEventOriginUri(getScreenName(),
						"Page Menu", "", getString(R.string.title_creditcard));
				onPaymentMethodClick(paymentAnalyticsInfo);
				listener.trackCreditCardPayment(paymentAnalyticsInfo
						.getTrackableAttributes());
				break;
			case R.id.debitcard:
				paymentAnalyticsInfo.method = "PAYMENT_MODE_CC_DC";
				paymentAnalyticsInfo.eventOrigin = Autils.buildEventOriginUri(getScreenName(),
						"Page Menu", "", getString(R.string.title_debitcard));
				onPaymentMethodClick(paymentAnalyticsInfo);
				listener.trackDebitCardPayment(paymentAnalyticsInfo
						.getTrackableAttributes());
				break;
			case R.id.emi:
				paymentAnalyticsInfo.method = "PAYMENT_MODE_EMI";
				paymentAnalyticsInfo.eventOrigin = Autils.buildEventOriginUri(getScreenName(),
						"Page Menu", "", getString(R.string.title_emi));
				onPaymentMethodClick(paymentAnalyticsInfo);
				listener.trackEmiPayment(paymentAnalyticsInfo
						.getTrackableAttributes());
				break;
			case R.id.NEFT:
				paymentAnalyticsInfo.method = "PAYMENT_MODE_NEFT";
				paymentAnalyticsInfo.eventOrigin = Autils.buildEventOriginUri(getScreenName(),
						"Page Menu", "", getString(R.string.title_neft));
				onPaymentMethodClick(paymentAnalyticsInfo);
				listener.trackNeftPayment(paymentAnalyticsInfo
						.getTrackableAttributes());
				break;
			case R.id.netbanking:
				paymentAnalyticsInfo.method = "PAYMENT_MODE_NB";
				paymentAnalyticsInfo.eventOrigin = Autils.buildEventOriginUri(getScreenName(),
						"Page Menu", "", getString(R.string.title_netbanking));
				onPaymentMethodClick(paymentAnalyticsInfo);
				listener.trackNetBankingPayment(paymentAnalyticsInfo
						.getTrackableAttributes());
				break;
			case R.id.wallet:
				paymentAnalyticsInfo.method = "PAYMENT_MODE_WALLET";
				paymentAnalyticsInfo.eventOrigin = Autils.buildEventOriginUri(getScreenName(),
						"Page Menu", "", getString(R.string.title_wallet));
				onPaymentMethodClick(paymentAnalyticsInfo);
				listener.trackWalletPayment(paymentAnalyticsInfo
						.getTrackableAttributes());
				break;
			case R.id.secondwallet:
				paymentAnalyticsInfo.method = "PAYMENT_MODE_WALLET";
				paymentAnalyticsInfo.eventOrigin = Autils.buildEventOriginUri(getScreenName(),
						"Page Menu", "", getString(R.string.title_secondwallet));
				onPaymentMethodClick(paymentAnalyticsInfo);
				listener.trackSecondWalletPayment(paymentAnalyticsInfo
						.getTrackableAttributes());
				break;
			case R.id.paytm:
				paymentAnalyticsInfo.gateway = "PAYEMENT_GATEWAY_PAYTM";
				paymentAnalyticsInfo.method = "PAYMENT_MODE_WALLET";
				paymentAnalyticsInfo.eventOrigin = Autils.buildEventOriginUri(getScreenName(),
						"Page Menu", "", getString(R.string.title_paytm));
				onPaymentMethodClick(paymentAnalyticsInfo);
				listener.trackPaytmPayment(paymentAnalyticsInfo
						.getTrackableAttributes());
				break;
		}

		// Runs after the dispatch, and only while the GST section is visible. The GSTIN is sent
		// exactly as typed. The state is added only when an item past position 0 is chosen.
		if (gstSection.getVisibility() == View.VISIBLE) {
			TravelerResidenceInfo travelerResidenceInfo = new TravelerResidenceInfo();
			travelerResidenceInfo.gstin = ((EditText) gstSection.findViewById(R.id.gstinInput))
					.getText().toString();
			Spinner spinner = (Spinner) gstSection.findViewById(R.id.stateSpinner);
			if (spinner.getSelectedItemPosition() > 0) {
				travelerResidenceInfo.stateResidence = spinner.getSelectedItem().toString();
			}
			travelerResidenceInfo.tripId = paymentInfo.tripId;
			User user = BaseActivity.getCurrentUser();
			// Without a signed-in user, nothing is saved. The request key is the user's email with
			// "put" added to the end.
			if (user != null) {
				saveResidenceInfo(new ResidenceInfoRequest(user.email + "put",
						paymentInfo.tripId, travelerResidenceInfo));
			}
		}
	}

	/**
	 * Every onClick case calls this before its listener callback. Removing the call would stop the
	 * "Pay Funnel" event for that option.
	 */
	@TrackEvent(name = "Pay Funnel", type = 100)
	public void onPaymentMethodClick(@EventObject PaymentAnalyticsInfo paymentAnalyticsInfo) {
		// Tracking is done by the aspect bound to the TrackEvent annotation.
	}

	/**
	 * Fills the GST state spinner. getView draws the closed spinner from the app's own
	 * simple_spinner_item layout, while the open list uses the resource passed to the constructor.
	 */
	public static class PaymentMethodAdapter extends ArrayAdapter<String> {
		public static class ItemViewHolder {
			public TextView label = null;
		}

		public PaymentMethodAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder caches the label for reused rows. The inflated layout's root must be a
			// TextView, because it is cast straight to one.
			ItemViewHolder holder = null;
			if(convertView == null) {
				convertView = inflateItemView(getContext(), parent);
				holder = new ItemViewHolder();
				holder.label = (TextView) convertView;

				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder)convertView.getTag();
			}
			holder.label.setText(getItem(position));
			return convertView;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// The dropdown rows come unchanged from ArrayAdapter, built from the constructor's
			// resource and text view id.
			return super.getDropDownView(position, convertView, parent);
		}

		private TextView inflateItemView(Context context, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			final boolean attachToRoot = false;
			return (TextView) inflater.inflate(
					R.layout.simple_spinner_item, parent, attachToRoot);
		}
	}

	/**
	 * Nothing waits on this request and it does not change the UI. Success logs the response
	 * status code, and an error prints its stack trace.
	 */
	public void saveResidenceInfo(ResidenceInfoRequest request) {
		getApiManager().execute(request, new ApiCallback<APIResponse>() {
			@Override
			protected void onSuccess(final APIResponse result) {
				super.onSuccess(result);
				LogUtils.debug(TAG, "Save residence info response "
						+ result.statusCode);
			}

			@Override
			protected void onError(final ApiError apiError) {
				super.onError(apiError);
				apiError.printStackTrace();
			}
		});
    }

}
