/*
 * Parcels a TravelerPhoneNumbers, whose only content is its list of MobileNo entries. write emits
 * an identity key and, for a new object, the list count followed by each entry through
 * TravelerPhoneNumbers$MobileNo$$Parcelable. read mirrors this order. A single IdentityCollection
 * is passed down, so one MobileNo referenced twice is written once and read back as a shared
 * instance.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.ParcelWrapper;
import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;

public class TravelerPhoneNumbers$$Parcelable implements Parcelable, ParcelWrapper<TravelerPhoneNumbers> {
    private TravelerPhoneNumbers travelerPhoneNumbers;
    public static final Parcelable.Creator<TravelerPhoneNumbers$$Parcelable> CREATOR = new Parcelable.Creator<TravelerPhoneNumbers$$Parcelable>() {
        public TravelerPhoneNumbers$$Parcelable createFromParcel(Parcel parcel) {
            // A fresh identity map is used per unparcel, so keys only have meaning inside one
            // parcel.
            return new TravelerPhoneNumbers$$Parcelable(TravelerPhoneNumbers$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public TravelerPhoneNumbers$$Parcelable[] newArray(int size) {
            return new TravelerPhoneNumbers$$Parcelable[size];
        }
    };

    public TravelerPhoneNumbers$$Parcelable(TravelerPhoneNumbers travelerPhoneNumbers) {
        this.travelerPhoneNumbers = travelerPhoneNumbers;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A top-level write starts its own IdentityCollection, which the nested MobileNo writes
        // reuse.
        TravelerPhoneNumbers$$Parcelable.write(this.travelerPhoneNumbers, parcel, flags, new IdentityCollection());
    }

    public static void write(TravelerPhoneNumbers travelerPhoneNumbers, Parcel parcel, int flags, IdentityCollection identityMap) {
        int key = identityMap.getKey(travelerPhoneNumbers);
        if (key != -1) {
            // Already written: only its key is stored
            parcel.writeInt(key);
        } else {
            // put hands out the key for this first visit. The key is written before the list so
            // read can register the object under it.
            parcel.writeInt(identityMap.put(travelerPhoneNumbers));
            // A count of -1 encodes a null list, distinct from 0 for an empty one; read turns them
            // back into null and an empty ArrayList.
            if (travelerPhoneNumbers.mobileNos == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(travelerPhoneNumbers.mobileNos.size());
                // Entries are written in iteration order, which read restores by appending.
                Iterator iterator = travelerPhoneNumbers.mobileNos.iterator();
                while (iterator.hasNext()) {
                    TravelerPhoneNumbers.MobileNo mobileNo = (TravelerPhoneNumbers.MobileNo) iterator.next();
                    TravelerPhoneNumbers$MobileNo$$Parcelable.write(mobileNo, parcel, flags, identityMap);
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public TravelerPhoneNumbers getParcel() {
        return this.travelerPhoneNumbers;
    }

    public static TravelerPhoneNumbers read(Parcel parcel, IdentityCollection identityMap) {
        TravelerPhoneNumbers travelerPhoneNumbers;
        int key = parcel.readInt();
        if (identityMap.containsKey(key)) {
            if (identityMap.isReserved(key)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            // A known key means the object was fully written earlier in this parcel, so no list
            // follows and the stored instance is returned.
            travelerPhoneNumbers = (TravelerPhoneNumbers) identityMap.get(key);
        } else {
            // Registered under a reserved key before the list is read. A pending key met again
            // makes read throw ParcelerRuntimeException.
            int reservedKey = identityMap.reserve();
            travelerPhoneNumbers = new TravelerPhoneNumbers();
            identityMap.put(reservedKey, travelerPhoneNumbers);
            int count = parcel.readInt();
            ArrayList<TravelerPhoneNumbers.MobileNo> list;
            // For example, a record with count 2 reads two MobileNo records, while a count of -1
            // leaves mobileNos null instead of its default empty list.
            if (count < 0) {
                list = null;
            } else {
                list = new ArrayList<TravelerPhoneNumbers.MobileNo>(count);
                for (int i = 0; i < count; i++) {
                    TravelerPhoneNumbers.MobileNo mobileNo = TravelerPhoneNumbers$MobileNo$$Parcelable.read(parcel, identityMap);
                    list.add(mobileNo);
                }
            }
            travelerPhoneNumbers.mobileNos = list;
            // Stored under the parcel's key once the list is read, so key-only references later in
            // the parcel resolve here.
            identityMap.put(key, travelerPhoneNumbers);
        }
        return travelerPhoneNumbers;
    }
}
