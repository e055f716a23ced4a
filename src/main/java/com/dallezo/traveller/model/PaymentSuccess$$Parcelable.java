/*
 * Lets a PaymentSuccess travel through an Android Parcel via Parceler's IdentityCollection. The
 * CREATOR reads with a new collection, and writeToParcel writes with one. write and read then walk
 * the eleven fields in the same fixed order, each object preceded by its int key. PaymentSuccess
 * holds no nested models, so the collection here only guards repeat references to the same
 * PaymentSuccess.
 */
package com.dallezo.traveller.model;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PaymentSuccess$$Parcelable implements android.os.Parcelable, ParcelWrapper<PaymentSuccess> {

    public static final android.os.Parcelable.Creator<PaymentSuccess$$Parcelable> CREATOR = new android.os.Parcelable.Creator<PaymentSuccess$$Parcelable>() {

        @Override
        public PaymentSuccess$$Parcelable[] newArray(int size) {
            return new PaymentSuccess$$Parcelable[size];
        }

        @Override
        public PaymentSuccess$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new PaymentSuccess$$Parcelable(PaymentSuccess$$Parcelable.read(parcel, new IdentityCollection()));
        }

    };

    private PaymentSuccess paymentSuccess$$0;

    public PaymentSuccess$$Parcelable(PaymentSuccess parcelable$$0) {
        paymentSuccess$$0 = parcelable$$0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        // A fresh IdentityCollection per top-level write, as createFromParcel uses a fresh one per read.
        write(paymentSuccess$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * If this object already has a key in the collection, only that key is written and its fields
     * are not repeated. Otherwise put assigns a key, which is written ahead of the fields.
     */
    public static void write(PaymentSuccess parcelable$$0, android.os.Parcel parcel, int flags, IdentityCollection identity$$0) {
        int parcelable$$0$$1 = identity$$0.getKey(parcelable$$0);
        if (parcelable$$0$$1 != -1) {
            parcel.writeInt(parcelable$$0$$1);
        } else {
            parcelable$$0$$1 = identity$$0.put(parcelable$$0);
            parcel.writeInt(parcelable$$0$$1);
            parcel.writeString(parcelable$$0.mode);
            parcel.writeDouble(parcelable$$0.amount);
            parcel.writeString(parcelable$$0.pgType);
            parcel.writeString(parcelable$$0.merchantId);
            parcel.writeInt(parcelable$$0.requestedTripId);
            // Booleans are stored as ints, 1 for true and 0 for false. read turns them back with
            // == 1, so any other int would read as false.
            parcel.writeInt(parcelable$$0.success ? 1 : 0);
            parcel.writeDouble(parcelable$$0.discount);
            parcel.writeString(parcelable$$0.message);
            parcel.writeInt(parcelable$$0.showNps ? 1 : 0);
            parcel.writeInt(parcelable$$0.webviewRequest ? 1 : 0);
            parcel.writeString(parcelable$$0.responseCode);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public PaymentSuccess getParcel() {
        return paymentSuccess$$0;
    }

    /**
     * Returns the object already built for a known key, or builds a new PaymentSuccess from the
     * fields that follow an unseen key.
     */
    public static PaymentSuccess read(android.os.Parcel parcel, IdentityCollection identity$$1) {
        PaymentSuccess parcelable$$2;
        int parcelable$$0$$1 = parcel.readInt();
        if (identity$$1.containsKey(parcelable$$0$$1)) {
            // A reserved key marks an object whose construction has not finished. Returning it
            // would hand back a partial instance, so deserialization stops with an exception.
            if (identity$$1.isReserved(parcelable$$0$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            parcelable$$2 = (PaymentSuccess) identity$$1.get(parcelable$$0$$1);
        } else {
            // The new object is handed to IdentityCollection before any field is read, and again under the
            // parcel's int once filled.
            parcelable$$2 = new PaymentSuccess();
            int parcelable$$1 = identity$$1.reserve();
            identity$$1.put(parcelable$$1, parcelable$$2);
            // Reads must stay in write's order: mode, amount, pgType, merchantId, requestedTripId,
            // success, discount, message, showNps, webviewRequest, responseCode. A mismatch shifts
            // every later value, for example reading a double where an int was written.
            parcelable$$2.mode = parcel.readString();
            parcelable$$2.amount = parcel.readDouble();
            parcelable$$2.pgType = parcel.readString();
            parcelable$$2.merchantId = parcel.readString();
            parcelable$$2.requestedTripId = parcel.readInt();
            parcelable$$2.success = parcel.readInt() == 1;
            parcelable$$2.discount = parcel.readDouble();
            parcelable$$2.message = parcel.readString();
            parcelable$$2.showNps = parcel.readInt() == 1;
            parcelable$$2.webviewRequest = parcel.readInt() == 1;
            parcelable$$2.responseCode = parcel.readString();
            identity$$1.put(parcelable$$0$$1, parcelable$$2);
        }
        return parcelable$$2;
    }
}
