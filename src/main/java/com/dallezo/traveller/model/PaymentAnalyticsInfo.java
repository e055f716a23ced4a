/*
 * Gathers the payment context into one flat TrackableHashMap of analytics attributes.
 * getTrackableAttributes starts with the funnel step, then merges the attributes of each linked
 * model that is set. This model's own values are added last.
 */
package com.dallezo.traveller.model;

import com.dallezo.traveller.utils.TrackableHashMap;

import unnamed.Trackable;

/**
 * Holds the info tracked for payment events.
 */
public class PaymentAnalyticsInfo implements Trackable {

    public RequestedTrip requestedTrip;
    public Quote quote;
    public InvoiceDetail invoice;
    public PaymentInfo paymentInfo;
    public int funnelStep;

    //extra info
    public double gaValue;
    public String gaLabel;
    public double invoiceAmmount;
    public String invoiceCurrency;
    public String method;
    public String gateway;
    public String screenName;
    public String eventOrigin;
    public String referrerUri;


    public PaymentAnalyticsInfo() {

    }


    @Override
    public TrackableHashMap getTrackableAttributes() {
        TrackableHashMap attributes = new TrackableHashMap();
        attributes.put("funnel_step", funnelStep);

        // Linked models are merged in a fixed order: requestedTrip, quote, invoice, then
        // paymentInfo. Any that is null is skipped, so it adds no keys at all.
        if (requestedTrip != null) {
            attributes.putAll(requestedTrip.getTrackableAttributes());
        }
        if (quote != null) {
            attributes.putAll(quote.getTrackableAttributes());
        }
        if (invoice != null) {
            attributes.putAll(invoice.getTrackableAttributes());
        }

        if (paymentInfo != null) {
            attributes.putAll(paymentInfo.getTrackableAttributes());
            //add few parameters specific to this model
            attributes.put("transaction_id", paymentInfo.txnid);
        }

        // These keys are put unconditionally, so a field left unset is still sent with its
        // default, for example 0.0 for value or null for label.
        attributes.put("value", gaValue);
        attributes.put("label", gaLabel);
        attributes.put("invoice_amount", invoiceAmmount);
        attributes.put("invoice_currency", invoiceCurrency);
        attributes.put("method", method);
        attributes.put("gateway", gateway);
        attributes.put("event_origin_uri", eventOrigin);
        attributes.put("event_referrer_uri", referrerUri);
        attributes.put("page_fullname", screenName);
        return attributes;
    }
}
