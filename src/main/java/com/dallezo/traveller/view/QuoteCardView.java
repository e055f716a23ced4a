package com.dallezo.traveller.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.Quote;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.ui.CustomDialog;
import com.dallezo.traveller.utils.UtilFunctions;

/**
 * One agent's quote in the trip's quote list: the agent, the price and whether the agent has an
 * update. An active quote can be declined from the card: that builds the decline dialog and hands
 * it, with the quote id, to the OptionSelectListener, which shows it. The action button and the
 * click container are wired by the list.
 */
public class QuoteCardView extends CardView implements View.OnClickListener {

    /** option is the id of the quote the dialog declines. */
    public interface OptionSelectListener {
        void onQuoteOptionSelected(CustomDialog dialog, int option);
    }

    private TextView agentNameView;
    private TextView destinationView;
    private TextView priceView;
    private View updateBadge;
    private View declineButton;
    private Quote quote;
    private String destination;
    private OptionSelectListener optionSelectListener;

    public QuoteCardView(Context context) {
        this(context, null);
    }

    public QuoteCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuoteCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_quote_card, this, true);
        agentNameView = (TextView) findViewById(R.id.quote_agent_name);
        destinationView = (TextView) findViewById(R.id.quote_destination);
        priceView = (TextView) findViewById(R.id.quote_price);
        updateBadge = findViewById(R.id.quote_update_badge);
        declineButton = findViewById(R.id.quote_decline_button);
        declineButton.setOnClickListener(this);
    }

    // The price follows the user's currency through formatPriceWithCurrency.
    public void bind(String destination, String currency, Quote quote, RequestedTrip trip, int tripId) {
        this.quote = quote;
        this.destination = destination;
        agentNameView.setText(UtilFunctions.getFullName(quote.user));
        destinationView.setText(destination);
        priceView.setText(Html.fromHtml(UtilFunctions.formatPriceWithCurrency(getContext(), quote, trip.adult)));
        updateBadge.setVisibility(quote.agentUpdate > 0 ? VISIBLE : GONE);
        declineButton.setVisibility(quote.status == Quote.STATUS_ACTIVE_QUOTE ? VISIBLE : GONE);
    }

    public void setOnQuoteOptionSelectListener(OptionSelectListener listener) {
        optionSelectListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (optionSelectListener == null || quote == null) {
            return;
        }
        CustomDialog dialog = new CustomDialog.Builder(getContext(), R.array.quote_reject_options,
                getResources().getString(R.string.declineReason, UtilFunctions.getFullName(quote.user), destination),
                getResources().getString(R.string.csrReason))
                .setHints(new int[]{R.array.quote_reject_inputs}).build();
        optionSelectListener.onQuoteOptionSelected(dialog, quote.id);
    }
}
