/*
 * Parcels a PaymentInfo.CheckoutPaymentCharges, the object that PaymentInfo's write and read
 * handle right after convertedAmount. The stream holds an identity, six scalar fields, the
 * paymentMethods list as a length-prefixed run of strings, and then four more scalars. read
 * rebuilds the list as an ArrayList before assigning it. Because the list is inlined rather than
 * delegated, its layout lives in both methods here and must be changed in both.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class PaymentInfo$CheckoutPaymentCharges$$Parcelable implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.PaymentInfo.CheckoutPaymentCharges> {
    public static final Parcelable.Creator<PaymentInfo$CheckoutPaymentCharges$$Parcelable> CREATOR = new Parcelable.Creator<PaymentInfo$CheckoutPaymentCharges$$Parcelable>() {
        @Override
        public PaymentInfo$CheckoutPaymentCharges$$Parcelable createFromParcel(Parcel parcel) {
            return new PaymentInfo$CheckoutPaymentCharges$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public PaymentInfo$CheckoutPaymentCharges$$Parcelable[] newArray(int size) {
            return new PaymentInfo$CheckoutPaymentCharges$$Parcelable[size];
        }
    };

    /**
     * The wrapped instance; getParcel returns this same reference.
     */
    private com.dallezo.traveller.model.PaymentInfo.CheckoutPaymentCharges checkoutPaymentCharges;

    public PaymentInfo$CheckoutPaymentCharges$$Parcelable(com.dallezo.traveller.model.PaymentInfo.CheckoutPaymentCharges checkoutPaymentCharges) {
        this.checkoutPaymentCharges = checkoutPaymentCharges;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A fresh context means identities restart with each top-level parcel.
        write(checkoutPaymentCharges, parcel, flags, new IdentityCollection());
    }

    public static void write(PaymentInfo.CheckoutPaymentCharges checkoutPaymentCharges, Parcel parcel, int flags, IdentityCollection parcelContext) {
        // -1 from getKey means this is the first occurrence in this context.
        int identity = parcelContext.getKey(checkoutPaymentCharges);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // Registered before any field is written, so the identity order matches read's reserve
            // call.
            identity = parcelContext.put(checkoutPaymentCharges);
            parcel.writeInt(identity);
            parcel.writeString(checkoutPaymentCharges.checkoutTextShort);
            parcel.writeString(checkoutPaymentCharges.checkoutChargeHash);
            parcel.writeString(checkoutPaymentCharges.emiInterestHashWithAmt);
            parcel.writeDouble(checkoutPaymentCharges.newAmountActual);
            parcel.writeDouble(checkoutPaymentCharges.checkoutCharges);
            parcel.writeString(checkoutPaymentCharges.checkoutChargeUrl);
            // Length prefix: -1 encodes a null list and read restores null, while 0 encodes an
            // empty list. For ["card","upi"] the stream holds 2, "card", "upi".
            if (checkoutPaymentCharges.paymentMethods == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(checkoutPaymentCharges.paymentMethods.size());
                // Elements are written as bare strings with no per-item marker; a null element
                // goes through writeString and comes back as null.
                for (java.lang.String paymentMethod : checkoutPaymentCharges.paymentMethods) {
                    parcel.writeString(paymentMethod);
                }
            }
            // newAmount follows the list, so read reaches it only after consuming exactly size
            // strings.
            parcel.writeLong(checkoutPaymentCharges.newAmount);
            // The boolean travels as an int: 1 for true, 0 for false.
            parcel.writeInt(checkoutPaymentCharges.isCheckoutFeePaid ? 1 : 0);
            parcel.writeString(checkoutPaymentCharges.checkoutText);
            // This is the last value of this object; whatever the enclosing writer emits next
            // starts right after it.
            parcel.writeFloat(checkoutPaymentCharges.conversionRate);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public PaymentInfo.CheckoutPaymentCharges getParcel() {
        return checkoutPaymentCharges;
    }

    /**
     * A known identity returns the shared instance. An identity still being built throws
     * ParcelerRuntimeException.
     */
    public static PaymentInfo.CheckoutPaymentCharges read(Parcel parcel, IdentityCollection parcelContext) {
        int identity = parcel.readInt();
        if (parcelContext.containsKey(identity)) {
            if (parcelContext.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (PaymentInfo.CheckoutPaymentCharges) parcelContext.get(identity);
            }
        } else {
            PaymentInfo.CheckoutPaymentCharges checkoutPaymentCharges;
            int reservation = parcelContext.reserve();
            checkoutPaymentCharges = new PaymentInfo.CheckoutPaymentCharges();
            // Putting the instance into its reserved slot first keeps the numbering aligned with
            // write.
            parcelContext.put(reservation, checkoutPaymentCharges);
            checkoutPaymentCharges.checkoutTextShort = parcel.readString();
            checkoutPaymentCharges.checkoutChargeHash = parcel.readString();
            checkoutPaymentCharges.emiInterestHashWithAmt = parcel.readString();
            checkoutPaymentCharges.newAmountActual = parcel.readDouble();
            checkoutPaymentCharges.checkoutCharges = parcel.readDouble();
            checkoutPaymentCharges.checkoutChargeUrl = parcel.readString();
            // Declared as ArrayList although the model field is a List<String>, so after
            // unparcelling the field is either an ArrayList or null.
            ArrayList<java.lang.String> paymentMethods;
            {
                // A negative size means write saw a null list.
                int size = parcel.readInt();
                if (size < 0) {
                    paymentMethods = null;
                } else {
                    // The size serves both as the initial capacity and as the exact count of
                    // strings to read.
                    paymentMethods = new ArrayList<java.lang.String>(size);
                    for (int i = 0; i < size; i++) {
                        java.lang.String paymentMethod;
                        paymentMethod = parcel.readString();
                        // Elements are appended in stream order, so the list keeps the order write
                        // iterated.
                        paymentMethods.add(paymentMethod);
                    }
                }
            }
            checkoutPaymentCharges.paymentMethods = paymentMethods;
            checkoutPaymentCharges.newAmount = parcel.readLong();
            // Any int other than 1 reads as false.
            checkoutPaymentCharges.isCheckoutFeePaid = parcel.readInt() == 1;
            checkoutPaymentCharges.checkoutText = parcel.readString();
            checkoutPaymentCharges.conversionRate = parcel.readFloat();
            // From here on, a back-reference with this identity returns this instance.
            parcelContext.put(identity, checkoutPaymentCharges);
            return checkoutPaymentCharges;
        }
    }
}
