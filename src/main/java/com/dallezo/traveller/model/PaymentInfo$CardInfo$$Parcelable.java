/*
 * Parcels a PaymentInfo.CardInfo, a flat record of four strings, behind an identity int so that a
 * repeated instance within one payload is written once. The static write and read carry the
 * caller's IdentityCollection, while the instance methods and the CREATOR supply a fresh one.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class PaymentInfo$CardInfo$$Parcelable implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.PaymentInfo.CardInfo> {
    public static final Parcelable.Creator<PaymentInfo$CardInfo$$Parcelable> CREATOR = new Parcelable.Creator<PaymentInfo$CardInfo$$Parcelable>() {
        @Override
        public PaymentInfo$CardInfo$$Parcelable createFromParcel(Parcel parcel) {
            return new PaymentInfo$CardInfo$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public PaymentInfo$CardInfo$$Parcelable[] newArray(int size) {
            return new PaymentInfo$CardInfo$$Parcelable[size];
        }
    };

    private com.dallezo.traveller.model.PaymentInfo.CardInfo cardInfo;

    public PaymentInfo$CardInfo$$Parcelable(com.dallezo.traveller.model.PaymentInfo.CardInfo cardInfo) {
        this.cardInfo = cardInfo;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A fresh context means identities are not shared across separate writeToParcel calls.
        write(cardInfo, parcel, flags, new IdentityCollection());
    }

    public static void write(PaymentInfo.CardInfo cardInfo, Parcel parcel, int flags, IdentityCollection parcelContext) {
        // Any key other than -1 means the instance already appeared earlier in this parcel, so
        // only the key is written.
        int identity = parcelContext.getKey(cardInfo);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            identity = parcelContext.put(cardInfo);
            parcel.writeInt(identity);
            // All four values are strings, including isDomestic; writeString accepts null and
            // readString gives null back.
            parcel.writeString(cardInfo.issuingBank);
            parcel.writeString(cardInfo.cardType);
            parcel.writeString(cardInfo.cardCategory);
            parcel.writeString(cardInfo.isDomestic);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public PaymentInfo.CardInfo getParcel() {
        return cardInfo;
    }

    /**
     * A known identity returns the shared instance. An identity still being built throws
     * ParcelerRuntimeException.
     */
    public static PaymentInfo.CardInfo read(Parcel parcel, IdentityCollection parcelContext) {
        int identity = parcel.readInt();
        if (parcelContext.containsKey(identity)) {
            if (parcelContext.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (PaymentInfo.CardInfo) parcelContext.get(identity);
            }
        } else {
            PaymentInfo.CardInfo cardInfo;
            int reservation = parcelContext.reserve();
            cardInfo = new PaymentInfo.CardInfo();
            // The empty instance takes the reserved identity before the strings are read.
            parcelContext.put(reservation, cardInfo);
            cardInfo.issuingBank = parcel.readString();
            cardInfo.cardType = parcel.readString();
            cardInfo.cardCategory = parcel.readString();
            cardInfo.isDomestic = parcel.readString();
            // Binds the identity from the stream to the completed instance.
            parcelContext.put(identity, cardInfo);
            return cardInfo;
        }
    }
}
