/*
 * Parcels a TravelerPhoneNumbers.MobileNo as an identity key followed by its formatted and
 * countryCode strings, and reads them back in the same order. TravelerPhoneNumbers$$Parcelable
 * calls it once per entry with a shared IdentityCollection. It can also be used on its own through
 * CREATOR and writeToParcel, with a fresh collection.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;
import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;

public class TravelerPhoneNumbers$MobileNo$$Parcelable implements Parcelable, ParcelWrapper<TravelerPhoneNumbers.MobileNo> {
    private TravelerPhoneNumbers.MobileNo mobileNo;
    public static final Parcelable.Creator<TravelerPhoneNumbers$MobileNo$$Parcelable> CREATOR = new Parcelable.Creator<TravelerPhoneNumbers$MobileNo$$Parcelable>() {
        public TravelerPhoneNumbers$MobileNo$$Parcelable createFromParcel(Parcel parcel) {
            // A standalone read gets an empty identity map.
            return new TravelerPhoneNumbers$MobileNo$$Parcelable(TravelerPhoneNumbers$MobileNo$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public TravelerPhoneNumbers$MobileNo$$Parcelable[] newArray(int size) {
            return new TravelerPhoneNumbers$MobileNo$$Parcelable[size];
        }
    };

    public TravelerPhoneNumbers$MobileNo$$Parcelable(TravelerPhoneNumbers.MobileNo mobileNo) {
        this.mobileNo = mobileNo;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Starts a new identity map, so a standalone MobileNo parcel has its own key numbering.
        TravelerPhoneNumbers$MobileNo$$Parcelable.write(this.mobileNo, parcel, flags, new IdentityCollection());
    }

    public static void write(TravelerPhoneNumbers.MobileNo mobileNo, Parcel parcel, int flags, IdentityCollection identityMap) {
        int key = identityMap.getKey(mobileNo);
        if (key != -1) {
            // Already written: only its key is stored
            parcel.writeInt(key);
        } else {
            // The key from put is written first; a later write of the same object in this parcel
            // emits just that key.
            parcel.writeInt(identityMap.put(mobileNo));
            // Both strings may be null and come back null; their order must match read.
            parcel.writeString(mobileNo.formatted);
            parcel.writeString(mobileNo.countryCode);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public TravelerPhoneNumbers.MobileNo getParcel() {
        return this.mobileNo;
    }

    public static TravelerPhoneNumbers.MobileNo read(Parcel parcel, IdentityCollection identityMap) {
        TravelerPhoneNumbers.MobileNo mobileNo;
        int key = parcel.readInt();
        if (identityMap.containsKey(key)) {
            if (identityMap.isReserved(key)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            // A known key returns the instance built earlier in this parcel. write put nothing
            // after such a key, so nothing more is read.
            mobileNo = (TravelerPhoneNumbers.MobileNo) identityMap.get(key);
        } else {
            // Registered under a reserved key before its fields are read. A pending key met again
            // makes read throw ParcelerRuntimeException.
            int reservedKey = identityMap.reserve();
            mobileNo = new TravelerPhoneNumbers.MobileNo();
            identityMap.put(reservedKey, mobileNo);
            mobileNo.formatted = parcel.readString();
            mobileNo.countryCode = parcel.readString();
            // Stored under the parcel's key once both strings are set.
            identityMap.put(key, mobileNo);
        }
        return mobileNo;
    }
}
