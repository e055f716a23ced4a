package unnamed;

import android.content.ContentResolver;

import com.dallezo.traveller.model.TravelerUpload;

import rx.Observable;

/**
 * The travellers of an invoice: uploads them (with the email of the user who fills them in), or,
 * built from a screen's ContentResolver, loads what the server holds.
 */
public class TravelerUploadRequest extends ApiRequest<TravelerUpload> {

    private final String email;
    private final int invoiceId;
    private final TravelerUpload upload;

    public TravelerUploadRequest(String email, int invoiceId, TravelerUpload upload) {
        this.email = email;
        this.invoiceId = invoiceId;
        this.upload = upload;
    }

    public TravelerUploadRequest(ContentResolver resolver, int invoiceId) {
        this(null, invoiceId, null);
    }

    @Override
    protected Observable<TravelerUpload> createObservable() {
        return upload != null
                ? getService().uploadTravelers(email + "put", invoiceId, upload)
                : getService().getTravelers(invoiceId);
    }
}
