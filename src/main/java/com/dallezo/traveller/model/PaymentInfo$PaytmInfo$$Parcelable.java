/*
 * Parcels a PaymentInfo.PaytmInfo as an identity int, the nullable amount, and then fifteen
 * strings, reading them back in the same order into a new instance. PaymentInfo's write and read
 * call the static methods with their shared IdentityCollection and place this object right after
 * secureHashPg. writeToParcel and the CREATOR start their own collection.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class PaymentInfo$PaytmInfo$$Parcelable implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.PaymentInfo.PaytmInfo> {
    public static final Parcelable.Creator<PaymentInfo$PaytmInfo$$Parcelable> CREATOR = new Parcelable.Creator<PaymentInfo$PaytmInfo$$Parcelable>() {
        @Override
        public PaymentInfo$PaytmInfo$$Parcelable createFromParcel(Parcel parcel) {
            return new PaymentInfo$PaytmInfo$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public PaymentInfo$PaytmInfo$$Parcelable[] newArray(int size) {
            return new PaymentInfo$PaytmInfo$$Parcelable[size];
        }
    };

    /**
     * The wrapped instance; getParcel returns this same reference.
     */
    private com.dallezo.traveller.model.PaymentInfo.PaytmInfo paytmInfo;

    public PaymentInfo$PaytmInfo$$Parcelable(com.dallezo.traveller.model.PaymentInfo.PaytmInfo paytmInfo) {
        this.paytmInfo = paytmInfo;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A fresh context means identities restart with each top-level parcel.
        write(paytmInfo, parcel, flags, new IdentityCollection());
    }

    public static void write(PaymentInfo.PaytmInfo paytmInfo, Parcel parcel, int flags, IdentityCollection parcelContext) {
        // Any key other than -1 means the instance was already written, so only its identity goes
        // out.
        int identity = parcelContext.getKey(paytmInfo);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            identity = parcelContext.put(paytmInfo);
            parcel.writeInt(identity);
            // amount is a boxed Long, so a presence marker comes first: -1 alone for null, or 1
            // followed by the long. For 5000 the stream holds 1 then 5000.
            if (paytmInfo.amount == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeLong(paytmInfo.amount);
            }
            // Strings need no marker, because writeString and readString carry null themselves.
            parcel.writeString(paytmInfo.website);
            parcel.writeString(paytmInfo.requestType);
            parcel.writeString(paytmInfo.orderId);
            parcel.writeString(paytmInfo.mercUnqRef);
            parcel.writeString(paytmInfo.industryTypeId);
            parcel.writeString(paytmInfo.mid);
            parcel.writeString(paytmInfo.paytmCallbackUrl);
            parcel.writeString(paytmInfo.offerText);
            parcel.writeString(paytmInfo.discountText);
            parcel.writeString(paytmInfo.phone);
            parcel.writeString(paytmInfo.custId);
            parcel.writeString(paytmInfo.paytmChecksumGenUrl);
            parcel.writeString(paytmInfo.offerTnc);
            parcel.writeString(paytmInfo.channelId);
            parcel.writeString(paytmInfo.email);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public PaymentInfo.PaytmInfo getParcel() {
        return paytmInfo;
    }

    /**
     * A known identity returns the shared instance. An identity still being built throws
     * ParcelerRuntimeException.
     */
    public static PaymentInfo.PaytmInfo read(Parcel parcel, IdentityCollection parcelContext) {
        int identity = parcel.readInt();
        if (parcelContext.containsKey(identity)) {
            if (parcelContext.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (PaymentInfo.PaytmInfo) parcelContext.get(identity);
            }
        } else {
            PaymentInfo.PaytmInfo paytmInfo;
            // Reserving before reading keeps this object's identity number in step with write's
            // put.
            int reservation = parcelContext.reserve();
            paytmInfo = new PaymentInfo.PaytmInfo();
            parcelContext.put(reservation, paytmInfo);
            Long amount;
            // Any negative marker reads as null. The long is consumed only when the marker is
            // non-negative, which keeps the following strings aligned.
            if (parcel.readInt() < 0) {
                amount = null;
            } else {
                amount = parcel.readLong();
            }
            paytmInfo.amount = amount;
            // From website to email, the reads mirror write line for line.
            paytmInfo.website = parcel.readString();
            paytmInfo.requestType = parcel.readString();
            paytmInfo.orderId = parcel.readString();
            paytmInfo.mercUnqRef = parcel.readString();
            paytmInfo.industryTypeId = parcel.readString();
            paytmInfo.mid = parcel.readString();
            paytmInfo.paytmCallbackUrl = parcel.readString();
            paytmInfo.offerText = parcel.readString();
            paytmInfo.discountText = parcel.readString();
            paytmInfo.phone = parcel.readString();
            paytmInfo.custId = parcel.readString();
            paytmInfo.paytmChecksumGenUrl = parcel.readString();
            paytmInfo.offerTnc = parcel.readString();
            paytmInfo.channelId = parcel.readString();
            paytmInfo.email = parcel.readString();
            // Binds the stream identity to the filled instance for later back-references.
            parcelContext.put(identity, paytmInfo);
            return paytmInfo;
        }
    }
}
