/*
 * Fetches one invoice by id, with its trip, payments and vouchers.
 */
package unnamed;

import com.dallezo.traveller.model.InvoiceDetail;

import rx.Observable;

/**
 * An invoice with its trip, payments and vouchers.
 */
public class InvoiceRequest extends ApiRequest<InvoiceDetail> {

    private final int invoiceId;

    public InvoiceRequest(int invoiceId) {
        this.invoiceId = invoiceId;
    }

    @Override
    protected Observable<InvoiceDetail> createObservable() {
        return getService().getInvoice(invoiceId);
    }
}
