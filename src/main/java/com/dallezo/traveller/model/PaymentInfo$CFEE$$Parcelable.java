/*
 * Parcels a PaymentInfo.CFEE as its identity, then the breakage map, then the charge value.
 * DestCharge's write and read call the static methods here with their own parcelContext. A CFEE
 * instance that appears again in the same payload is therefore written once and afterwards sent
 * only as its identity.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class PaymentInfo$CFEE$$Parcelable implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.PaymentInfo.CFEE> {
    public static final Parcelable.Creator<PaymentInfo$CFEE$$Parcelable> CREATOR = new Parcelable.Creator<PaymentInfo$CFEE$$Parcelable>() {
        @Override
        public PaymentInfo$CFEE$$Parcelable createFromParcel(Parcel parcel) {
            return new PaymentInfo$CFEE$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public PaymentInfo$CFEE$$Parcelable[] newArray(int size) {
            return new PaymentInfo$CFEE$$Parcelable[size];
        }
    };

    private com.dallezo.traveller.model.PaymentInfo.CFEE cfee;

    public PaymentInfo$CFEE$$Parcelable(com.dallezo.traveller.model.PaymentInfo.CFEE cfee) {
        this.cfee = cfee;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(cfee, parcel, flags, new IdentityCollection());
    }

    public static void write(PaymentInfo.CFEE cfee, Parcel parcel, int flags, IdentityCollection parcelContext) {
        int identity = parcelContext.getKey(cfee);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            identity = parcelContext.put(cfee);
            parcel.writeInt(identity);
            // A null map is written as size -1, which read turns back into null; an empty map
            // writes 0 and comes back as an empty map.
            if (cfee.breakageHashMap == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(cfee.breakageHashMap.size());
                // Each entry is written as the key, then a presence int, then the double if there
                // is one. Example: {"a"=1.5, "b"=null} writes 2, "a", 1, 1.5, "b", -1.
                for (Map.Entry<String, Double> entry : cfee.breakageHashMap.entrySet()) {
                    parcel.writeString(entry.getKey());
                    // Values are boxed Doubles and may be null, so -1 alone marks a missing value
                    // and 1 precedes a real one.
                    if (entry.getValue() == null) {
                        parcel.writeInt(-1);
                    } else {
                        parcel.writeInt(1);
                        parcel.writeDouble(entry.getValue());
                    }
                }
            }
            // chargeValue must stay after the map, since read expects it only once all map entries
            // are consumed.
            parcel.writeDouble(cfee.chargeValue);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public PaymentInfo.CFEE getParcel() {
        return cfee;
    }

    public static PaymentInfo.CFEE read(Parcel parcel, IdentityCollection parcelContext) {
        int identity = parcel.readInt();
        if (parcelContext.containsKey(identity)) {
            if (parcelContext.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (PaymentInfo.CFEE) parcelContext.get(identity);
            }
        } else {
            PaymentInfo.CFEE cfee;
            int reservation = parcelContext.reserve();
            cfee = new PaymentInfo.CFEE();
            parcelContext.put(reservation, cfee);
            // Built as a LinkedHashMap so entries come back in the order they were written, which
            // is the source map's iteration order.
            LinkedHashMap<String, Double> breakageHashMap;
            {
                int size = parcel.readInt();
                if (size < 0) {
                    breakageHashMap = null;
                } else {
                    // The size presizes the map and sets the loop count. A repeated key in the
                    // stream would overwrite the earlier entry, leaving fewer entries than the
                    // size.
                    breakageHashMap = new LinkedHashMap<String, Double>(size);
                    for (int i = 0; i < size; i++) {
                        String key;
                        key = parcel.readString();
                        Double value;
                        // Any negative marker means null; write only ever emits -1 or 1.
                        if (parcel.readInt() < 0) {
                            value = null;
                        } else {
                            value = parcel.readDouble();
                        }
                        breakageHashMap.put(key, value);
                    }
                }
            }
            cfee.breakageHashMap = breakageHashMap;
            cfee.chargeValue = parcel.readDouble();
            parcelContext.put(identity, cfee);
            return cfee;
        }
    }
}
