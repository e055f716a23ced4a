package com.dallezo.traveller.ui.quoteDetail;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.Quote;
import com.dallezo.traveller.model.RequestedTrip;

/**
 * Quote section with the trip's offer: its message and code, or the expiry message once it has
 * run out. The action button (R.id.action_button) removes an applied offer or reloads an expired
 * one; the info icon (R.id.offer_info_img) shows the offer's terms. Both go to clickListener.
 */
public class OffersModel extends EpoxyModelWithHolder<OffersModel.Holder> {

    public View.OnClickListener clickListener;
    public Quote quote;
    public RequestedTrip requestedTrip;

    @Override
    protected int getDefaultLayout() {
        return R.layout.section_offers;
    }

    @Override
    protected Holder createNewHolder() {
        return new Holder();
    }

    @Override
    public void bind(Holder holder) {
        boolean expired = !requestedTrip.offerApplied && requestedTrip.offerExpiryMsg != null;
        holder.titleView.setText(expired ? requestedTrip.offerExpiryMsg : requestedTrip.offerTitle);
        holder.codeView.setText(requestedTrip.offerCode);
        holder.codeView.setVisibility(expired || TextUtils.isEmpty(requestedTrip.offerCode) ? View.GONE : View.VISIBLE);
        int actionText = expired ? R.string.offer_refresh : R.string.offer_remove;
        holder.actionButton.setText(actionText);
        holder.actionButton.setOnClickListener(clickListener);
        holder.infoView.setVisibility(TextUtils.isEmpty(requestedTrip.offerTnC) ? View.GONE : View.VISIBLE);
        holder.infoView.setOnClickListener(clickListener);
    }

    static class Holder extends EpoxyHolder {
        TextView titleView;
        TextView codeView;
        TextView actionButton;
        View infoView;

        @Override
        protected void bindView(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.offer_title);
            codeView = (TextView) itemView.findViewById(R.id.offer_code);
            actionButton = (TextView) itemView.findViewById(R.id.action_button);
            infoView = itemView.findViewById(R.id.offer_info_img);
        }
    }
}
