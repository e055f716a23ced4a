/*
 * Parcels a TripAdvisorData as an identity key followed by its review string and float rating. It
 * rebuilds the object by reading the same values in the same order. The IdentityCollection handed
 * in lets a repeated instance be written once as a bare key and restored as one shared object.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;
import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;

public class TripAdvisorData$$Parcelable implements Parcelable, ParcelWrapper<TripAdvisorData> {
    private TripAdvisorData tripAdvisorData;
    public static final Parcelable.Creator<TripAdvisorData$$Parcelable> CREATOR = new Parcelable.Creator<TripAdvisorData$$Parcelable>() {
        public TripAdvisorData$$Parcelable createFromParcel(Parcel parcel) {
            // Each standalone unparcel begins with an empty identity map.
            return new TripAdvisorData$$Parcelable(TripAdvisorData$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public TripAdvisorData$$Parcelable[] newArray(int size) {
            return new TripAdvisorData$$Parcelable[size];
        }
    };

    public TripAdvisorData$$Parcelable(TripAdvisorData tripAdvisorData) {
        this.tripAdvisorData = tripAdvisorData;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A fresh IdentityCollection per top-level write numbers keys per parcel.
        TripAdvisorData$$Parcelable.write(this.tripAdvisorData, parcel, flags, new IdentityCollection());
    }

    public static void write(TripAdvisorData tripAdvisorData, Parcel parcel, int flags, IdentityCollection identityMap) {
        int key = identityMap.getKey(tripAdvisorData);
        if (key != -1) {
            // Already written: only its key is stored
            parcel.writeInt(key);
        } else {
            // For a new object, put returns its key, which is written ahead of the fields.
            parcel.writeInt(identityMap.put(tripAdvisorData));
            parcel.writeString(tripAdvisorData.review);
            // Written as a float, so read must use readFloat at this same position.
            parcel.writeFloat(tripAdvisorData.rating);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public TripAdvisorData getParcel() {
        return this.tripAdvisorData;
    }

    public static TripAdvisorData read(Parcel parcel, IdentityCollection identityMap) {
        TripAdvisorData tripAdvisorData;
        int key = parcel.readInt();
        if (identityMap.containsKey(key)) {
            if (identityMap.isReserved(key)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            // A known key means the object was already built earlier in this parcel, and write
            // emitted no fields after the key.
            tripAdvisorData = (TripAdvisorData) identityMap.get(key);
        } else {
            // Registered under a reserved key before its fields are read. A pending key met again
            // raises ParcelerRuntimeException.
            int reservedKey = identityMap.reserve();
            tripAdvisorData = new TripAdvisorData();
            identityMap.put(reservedKey, tripAdvisorData);
            tripAdvisorData.review = parcel.readString();
            tripAdvisorData.rating = parcel.readFloat();
            // Registered under the parcel's key after both fields are read.
            identityMap.put(key, tripAdvisorData);
        }
        return tripAdvisorData;
    }
}
