/*
 * Flattens a PaymentInfo into an Android Parcel and rebuilds it, keeping shared object references
 * intact within one payload. writeToParcel and the CREATOR each start a fresh IdentityCollection
 * and hand it to the static write and read. Those pass the same collection down to the write and
 * read methods of the nested CheckoutPaymentCharges, PaytmInfo and DestCharge wrappers. Every
 * object is preceded by an int identity: the first time an instance is seen its fields follow, and
 * later occurrences write the identity alone. read must consume values in exactly the order write
 * emits them, so the two field lists have to change together.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class PaymentInfo$$Parcelable implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.PaymentInfo> {
    /**
     * Android looks up this public static field by the exact name CREATOR to rebuild the wrapper
     * from a Parcel, so renaming it breaks unparcelling.
     */
    public static final Parcelable.Creator<PaymentInfo$$Parcelable> CREATOR = new Parcelable.Creator<PaymentInfo$$Parcelable>() {
        @Override
        public PaymentInfo$$Parcelable createFromParcel(Parcel parcel) {
            // Each top-level unparcel uses a fresh IdentityCollection. Identities are therefore shared
            // only within one Parcel payload.
            return new PaymentInfo$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public PaymentInfo$$Parcelable[] newArray(int size) {
            // Only sizes the array; the slots stay null until the caller fills them.
            return new PaymentInfo$$Parcelable[size];
        }
    };

    /**
     * The wrapped model instance; getParcel hands back this same reference.
     */
    private com.dallezo.traveller.model.PaymentInfo paymentInfo;

    public PaymentInfo$$Parcelable(com.dallezo.traveller.model.PaymentInfo paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A new IdentityCollection for each top-level write means identities restart for every
        // parcel, matching the fresh collection createFromParcel uses.
        write(paymentInfo, parcel, flags, new IdentityCollection());
    }

    /**
     * Public and static so a caller already holding a parcelContext can embed a PaymentInfo in a
     * larger payload; flags are only forwarded to the nested writers.
     */
    public static void write(PaymentInfo paymentInfo, Parcel parcel, int flags, IdentityCollection parcelContext) {
        // getKey yields -1 for an instance not yet in this context. Any other value means the
        // instance was already written, so only that number is emitted and read resolves it to the
        // earlier object.
        int identity = parcelContext.getKey(paymentInfo);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // The instance is registered before its fields are written, so the nested objects
            // written next receive later identities, in the same order in which read reserves
            // them.
            identity = parcelContext.put(paymentInfo);
            parcel.writeInt(identity);
            // From here on the sequence of types is the wire format: a long, then the nested
            // CheckoutPaymentCharges, then a string, and so on. Swapping two lines here without
            // swapping them in read shifts every value that follows.
            parcel.writeLong(paymentInfo.convertedAmount);
            PaymentInfo$CheckoutPaymentCharges$$Parcelable.write(paymentInfo.checkoutCharges, parcel, flags, parcelContext);
            parcel.writeString(paymentInfo.secureHashPg);
            PaymentInfo$PaytmInfo$$Parcelable.write(paymentInfo.paytmInfo, parcel, flags, parcelContext);
            parcel.writeString(paymentInfo.txtCfee);
            // Booleans travel as an int, 1 for true and 0 for false; read treats only 1 as true.
            parcel.writeInt(paymentInfo.gst ? 1 : 0);
            parcel.writeInt(paymentInfo.tripId);
            PaymentInfo$DestCharge$$Parcelable.write(paymentInfo.destCharge, parcel, flags, parcelContext);
            parcel.writeFloat(paymentInfo.convertRate);
            parcel.writeString(paymentInfo.emiInterestHashWithAmt);
            parcel.writeString(paymentInfo.errorReason);
            parcel.writeString(paymentInfo.deleteCardHash);
            parcel.writeString(paymentInfo.currency);
            parcel.writeString(paymentInfo.gstStateInfoText);
            parcel.writeString(paymentInfo.paymentHash);
            parcel.writeString(paymentInfo.email);
            parcel.writeString(paymentInfo.txnid);
            parcel.writeString(paymentInfo.secureHash);
            parcel.writeLong(paymentInfo.amount);
            parcel.writeString(paymentInfo.method);
            parcel.writeString(paymentInfo.txtCfeeShort);
            parcel.writeString(paymentInfo.destinations);
            parcel.writeString(paymentInfo.tnc);
            parcel.writeString(paymentInfo.agentName);
            parcel.writeString(paymentInfo.surl);
            parcel.writeString(paymentInfo.gstinInfoText);
            parcel.writeString(paymentInfo.payukey);
            parcel.writeString(paymentInfo.productInfo);
            parcel.writeFloat(paymentInfo.pg_charges);
            parcel.writeDouble(paymentInfo.amountActual);
            parcel.writeString(paymentInfo.phone);
            parcel.writeString(paymentInfo.emiInterestHash);
            parcel.writeString(paymentInfo.name);
            parcel.writeString(paymentInfo.furl);
            parcel.writeString(paymentInfo.payuUrl);
            parcel.writeString(paymentInfo.userCredential);
            parcel.writeString(paymentInfo.status);
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public PaymentInfo getParcel() {
        return paymentInfo;
    }

    /**
     * Reverses write. An identity already stored returns the existing instance. An identity still
     * being built is a reference loop, and it throws ParcelerRuntimeException.
     */
    public static PaymentInfo read(Parcel parcel, IdentityCollection parcelContext) {
        // The first int is always the identity, whether a full object or a back-reference follows
        // it.
        int identity = parcel.readInt();
        if (parcelContext.containsKey(identity)) {
            if (parcelContext.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (PaymentInfo) parcelContext.get(identity);
            }
        } else {
            PaymentInfo paymentInfo;
            // Reserving a slot before reading the children keeps identity numbering aligned with
            // write, where the parent was put before its nested objects.
            int reservation = parcelContext.reserve();
            paymentInfo = new PaymentInfo();
            // Storing the still-empty instance in the reserved slot lets a back-reference met
            // among its nested objects return this object.
            parcelContext.put(reservation, paymentInfo);
            paymentInfo.convertedAmount = parcel.readLong();
            paymentInfo.checkoutCharges = PaymentInfo$CheckoutPaymentCharges$$Parcelable.read(parcel, parcelContext);
            paymentInfo.secureHashPg = parcel.readString();
            paymentInfo.paytmInfo = PaymentInfo$PaytmInfo$$Parcelable.read(parcel, parcelContext);
            paymentInfo.txtCfee = parcel.readString();
            // Mirrors write: 1 becomes true and any other int becomes false.
            paymentInfo.gst = parcel.readInt() == 1;
            paymentInfo.tripId = parcel.readInt();
            paymentInfo.destCharge = PaymentInfo$DestCharge$$Parcelable.read(parcel, parcelContext);
            paymentInfo.convertRate = parcel.readFloat();
            paymentInfo.emiInterestHashWithAmt = parcel.readString();
            paymentInfo.errorReason = parcel.readString();
            paymentInfo.deleteCardHash = parcel.readString();
            paymentInfo.currency = parcel.readString();
            paymentInfo.gstStateInfoText = parcel.readString();
            paymentInfo.paymentHash = parcel.readString();
            paymentInfo.email = parcel.readString();
            paymentInfo.txnid = parcel.readString();
            paymentInfo.secureHash = parcel.readString();
            paymentInfo.amount = parcel.readLong();
            paymentInfo.method = parcel.readString();
            paymentInfo.txtCfeeShort = parcel.readString();
            paymentInfo.destinations = parcel.readString();
            paymentInfo.tnc = parcel.readString();
            paymentInfo.agentName = parcel.readString();
            paymentInfo.surl = parcel.readString();
            paymentInfo.gstinInfoText = parcel.readString();
            paymentInfo.payukey = parcel.readString();
            paymentInfo.productInfo = parcel.readString();
            paymentInfo.pg_charges = parcel.readFloat();
            paymentInfo.amountActual = parcel.readDouble();
            paymentInfo.phone = parcel.readString();
            paymentInfo.emiInterestHash = parcel.readString();
            paymentInfo.name = parcel.readString();
            paymentInfo.furl = parcel.readString();
            paymentInfo.payuUrl = parcel.readString();
            paymentInfo.userCredential = parcel.readString();
            paymentInfo.status = parcel.readString();
            // Records the finished instance under the identity read from the stream, so a later
            // back-reference with that number returns it.
            parcelContext.put(identity, paymentInfo);
            return paymentInfo;
        }
    }
}
