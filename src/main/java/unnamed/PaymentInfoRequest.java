package unnamed;

import com.dallezo.traveller.model.PaymentInfo;

import rx.Observable;

/**
 * What a payment needs: the gateway, its keys and hash, and the amount due.
 */
public class PaymentInfoRequest extends ApiRequest<PaymentInfo> {

    private final String paymentId;
    private final String tripId;
    private final String quoteId;
    private final String amount;
    private final String currency;

    public PaymentInfoRequest(String paymentId, String tripId, String quoteId, String amount, String currency) {
        this.paymentId = paymentId;
        this.tripId = tripId;
        this.quoteId = quoteId;
        this.amount = amount;
        this.currency = currency;
    }

    @Override
    protected Observable<PaymentInfo> createObservable() {
        // Before the quote has an invoice there is no payment id: the quote's payment is asked for.
        if (paymentId == null) {
            return getService().getQuotePaymentInfo(tripId, quoteId, amount, currency);
        }
        return getService().getPaymentInfo(paymentId, tripId, quoteId, amount, currency);
    }
}
