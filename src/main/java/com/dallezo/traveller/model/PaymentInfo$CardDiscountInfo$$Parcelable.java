package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ParcelContext;
import unnamed.ParcelLoopException;
import unnamed.ParcelWrapper;

/**
 * Carries a CardDiscountInfo through a Parcel. Fields travel in a fixed order that differs from
 * declaration order. read must mirror write exactly.
 */
public class PaymentInfo$CardDiscountInfo$$Parcelable implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.PaymentInfo.CardDiscountInfo> {
    public static final Parcelable.Creator<PaymentInfo$CardDiscountInfo$$Parcelable> CREATOR = new Parcelable.Creator<PaymentInfo$CardDiscountInfo$$Parcelable>() {
        @Override
        public PaymentInfo$CardDiscountInfo$$Parcelable createFromParcel(Parcel parcel) {
            return new PaymentInfo$CardDiscountInfo$$Parcelable(read(parcel, new ParcelContext()));
        }

        @Override
        public PaymentInfo$CardDiscountInfo$$Parcelable[] newArray(int size) {
            return new PaymentInfo$CardDiscountInfo$$Parcelable[size];
        }
    };

    private com.dallezo.traveller.model.PaymentInfo.CardDiscountInfo cardDiscountInfo;

    public PaymentInfo$CardDiscountInfo$$Parcelable(com.dallezo.traveller.model.PaymentInfo.CardDiscountInfo cardDiscountInfo) {
        this.cardDiscountInfo = cardDiscountInfo;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(cardDiscountInfo, parcel, flags, new ParcelContext());
    }

    public static void write(PaymentInfo.CardDiscountInfo cardDiscountInfo, Parcel parcel, int flags, ParcelContext parcelContext) {
        int identity = parcelContext.idOf(cardDiscountInfo);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            identity = parcelContext.register(cardDiscountInfo);
            parcel.writeInt(identity);
            parcel.writeString(cardDiscountInfo.offerCode);
            // Both booleans are sent as 1 or 0. read treats only 1 as true.
            parcel.writeInt(cardDiscountInfo.isLastPayment ? 1 : 0);
            // discount and newAmount are longs. Reading either as an int would misalign every
            // later field.
            parcel.writeLong(cardDiscountInfo.discount);
            parcel.writeString(cardDiscountInfo.offerMessage);
            parcel.writeInt(cardDiscountInfo.discountApplied ? 1 : 0);
            parcel.writeLong(cardDiscountInfo.newAmount);
            parcel.writeString(cardDiscountInfo.hash);
            parcel.writeString(cardDiscountInfo.discountMessage);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public PaymentInfo.CardDiscountInfo getParcel() {
        return cardDiscountInfo;
    }

    /**
     * A known identity returns the shared instance. An identity still being built throws
     * ParcelLoopException.
     */
    public static PaymentInfo.CardDiscountInfo read(Parcel parcel, ParcelContext parcelContext) {
        int identity = parcel.readInt();
        if (parcelContext.contains(identity)) {
            if (parcelContext.isInProgress(identity)) {
                throw new ParcelLoopException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (PaymentInfo.CardDiscountInfo) parcelContext.get(identity);
            }
        } else {
            PaymentInfo.CardDiscountInfo cardDiscountInfo;
            int reservation = parcelContext.reserveId();
            cardDiscountInfo = new PaymentInfo.CardDiscountInfo();
            // Stored under a reservation before the fields are filled.
            parcelContext.store(reservation, cardDiscountInfo);
            cardDiscountInfo.offerCode = parcel.readString();
            cardDiscountInfo.isLastPayment = parcel.readInt() == 1;
            cardDiscountInfo.discount = parcel.readLong();
            cardDiscountInfo.offerMessage = parcel.readString();
            cardDiscountInfo.discountApplied = parcel.readInt() == 1;
            cardDiscountInfo.newAmount = parcel.readLong();
            cardDiscountInfo.hash = parcel.readString();
            cardDiscountInfo.discountMessage = parcel.readString();
            // Registered under the stream identity only once all eight fields are read.
            parcelContext.store(identity, cardDiscountInfo);
            return cardDiscountInfo;
        }
    }
}
