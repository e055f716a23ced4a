/*
 * Parcels a PaymentInfo.DestCharge, whose only content is a CFEE. It writes the identity and then
 * delegates to the CFEE wrapper with the same IdentityCollection. PaymentInfo's write and read
 * call these static methods between tripId and convertRate. Each link in the chain from
 * PaymentInfo to DestCharge to CFEE prefixes its own identity.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class PaymentInfo$DestCharge$$Parcelable implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.PaymentInfo.DestCharge> {
    public static final Parcelable.Creator<PaymentInfo$DestCharge$$Parcelable> CREATOR = new Parcelable.Creator<PaymentInfo$DestCharge$$Parcelable>() {
        @Override
        public PaymentInfo$DestCharge$$Parcelable createFromParcel(Parcel parcel) {
            return new PaymentInfo$DestCharge$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public PaymentInfo$DestCharge$$Parcelable[] newArray(int size) {
            return new PaymentInfo$DestCharge$$Parcelable[size];
        }
    };

    /**
     * The wrapped instance; getParcel returns this same reference.
     */
    private com.dallezo.traveller.model.PaymentInfo.DestCharge destCharge;

    public PaymentInfo$DestCharge$$Parcelable(com.dallezo.traveller.model.PaymentInfo.DestCharge destCharge) {
        this.destCharge = destCharge;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A fresh context means identities restart with each top-level parcel.
        write(destCharge, parcel, flags, new IdentityCollection());
    }

    public static void write(PaymentInfo.DestCharge destCharge, Parcel parcel, int flags, IdentityCollection parcelContext) {
        // -1 means this DestCharge has not been written yet in this context.
        int identity = parcelContext.getKey(destCharge);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // Registered before the CFEE is written, so the CFEE gets a later identity, matching
            // the reserve-then-read order below.
            identity = parcelContext.put(destCharge);
            parcel.writeInt(identity);
            // Passing parcelContext on means a CFEE already written earlier in the payload is sent
            // as its identity alone.
            PaymentInfo$CFEE$$Parcelable.write(destCharge.cfee, parcel, flags, parcelContext);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public PaymentInfo.DestCharge getParcel() {
        return destCharge;
    }

    /**
     * A known identity returns the shared instance. An identity still being built throws
     * ParcelerRuntimeException.
     */
    public static PaymentInfo.DestCharge read(Parcel parcel, IdentityCollection parcelContext) {
        int identity = parcel.readInt();
        if (parcelContext.containsKey(identity)) {
            if (parcelContext.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (PaymentInfo.DestCharge) parcelContext.get(identity);
            }
        } else {
            PaymentInfo.DestCharge destCharge;
            int reservation = parcelContext.reserve();
            destCharge = new PaymentInfo.DestCharge();
            // The empty DestCharge fills its reserved slot before the CFEE is read, keeping
            // identity numbers in step with write.
            parcelContext.put(reservation, destCharge);
            // The CFEE is read with the same context, so if its identity was seen before, the
            // earlier instance is reused.
            destCharge.cfee = PaymentInfo$CFEE$$Parcelable.read(parcel, parcelContext);
            // Completes the entry for this DestCharge's own identity once its CFEE is attached.
            parcelContext.put(identity, destCharge);
            return destCharge;
        }
    }
}
