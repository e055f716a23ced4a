/*
 * Parcels a PaymentInfo.CardDiscountInfo as an identity followed by its eight fields, and rebuilds
 * it in the same order. write and read share an IdentityCollection with their caller, so a
 * repeated instance costs only its identity on the wire. writeToParcel and the CREATOR start a
 * fresh collection for a stand-alone payload.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class PaymentInfo$CardDiscountInfo$$Parcelable implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.PaymentInfo.CardDiscountInfo> {
    public static final Parcelable.Creator<PaymentInfo$CardDiscountInfo$$Parcelable> CREATOR = new Parcelable.Creator<PaymentInfo$CardDiscountInfo$$Parcelable>() {
        @Override
        public PaymentInfo$CardDiscountInfo$$Parcelable createFromParcel(Parcel parcel) {
            return new PaymentInfo$CardDiscountInfo$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public PaymentInfo$CardDiscountInfo$$Parcelable[] newArray(int size) {
            return new PaymentInfo$CardDiscountInfo$$Parcelable[size];
        }
    };

    /**
     * The wrapped instance; getParcel returns this same reference.
     */
    private com.dallezo.traveller.model.PaymentInfo.CardDiscountInfo cardDiscountInfo;

    public PaymentInfo$CardDiscountInfo$$Parcelable(com.dallezo.traveller.model.PaymentInfo.CardDiscountInfo cardDiscountInfo) {
        this.cardDiscountInfo = cardDiscountInfo;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A fresh context means identities are not shared across separate writeToParcel calls.
        write(cardDiscountInfo, parcel, flags, new IdentityCollection());
    }

    public static void write(PaymentInfo.CardDiscountInfo cardDiscountInfo, Parcel parcel, int flags, IdentityCollection parcelContext) {
        // -1 means this instance has not yet been written in this context.
        int identity = parcelContext.getKey(cardDiscountInfo);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // put assigns the identity that read will later see as the first int of this object.
            identity = parcelContext.put(cardDiscountInfo);
            parcel.writeInt(identity);
            // The two booleans and two longs are interleaved with strings. read pulls the same
            // types in the same positions, so reordering any line here needs the matching change
            // in read.
            parcel.writeString(cardDiscountInfo.offerCode);
            // true is written as 1 and false as 0.
            parcel.writeInt(cardDiscountInfo.isLastPayment ? 1 : 0);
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
     * ParcelerRuntimeException.
     */
    public static PaymentInfo.CardDiscountInfo read(Parcel parcel, IdentityCollection parcelContext) {
        int identity = parcel.readInt();
        if (parcelContext.containsKey(identity)) {
            if (parcelContext.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (PaymentInfo.CardDiscountInfo) parcelContext.get(identity);
            }
        } else {
            PaymentInfo.CardDiscountInfo cardDiscountInfo;
            int reservation = parcelContext.reserve();
            cardDiscountInfo = new PaymentInfo.CardDiscountInfo();
            // The empty instance goes into the reserved slot before its fields are read, keeping
            // identity numbers in step with write.
            parcelContext.put(reservation, cardDiscountInfo);
            cardDiscountInfo.offerCode = parcel.readString();
            // Only the value 1 maps back to true.
            cardDiscountInfo.isLastPayment = parcel.readInt() == 1;
            cardDiscountInfo.discount = parcel.readLong();
            cardDiscountInfo.offerMessage = parcel.readString();
            cardDiscountInfo.discountApplied = parcel.readInt() == 1;
            cardDiscountInfo.newAmount = parcel.readLong();
            cardDiscountInfo.hash = parcel.readString();
            cardDiscountInfo.discountMessage = parcel.readString();
            // Makes this instance the target of any later back-reference carrying the same
            // identity.
            parcelContext.put(identity, cardDiscountInfo);
            return cardDiscountInfo;
        }
    }
}
