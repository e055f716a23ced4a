/*
 * Wraps a TrackableHashMap so it can travel through an Android Parcel, using Parceler's
 * IdentityCollection to track instances within one parcel. On write, only an identity number is
 * put in the parcel and no map entries are written. On read, that number either resolves to an
 * instance already rebuilt from the same parcel or yields a new TrackableHashMap built with its
 * no-argument constructor. Both the CREATOR and writeToParcel start a fresh IdentityCollection, so
 * identities are shared only within a single read or write pass.
 */
package com.dallezo.traveller.utils;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class TrackableHashMap$$Parcelable implements Parcelable, ParcelWrapper<com.dallezo.traveller.utils.TrackableHashMap> {

    /**
     * Rebuilds through read with a new IdentityCollection, so identity numbers from one parcel
     * never resolve against another.
     */
    public static final Parcelable.Creator<TrackableHashMap$$Parcelable> CREATOR = new Creator<TrackableHashMap$$Parcelable>() {
        @Override
        public com.dallezo.traveller.utils.TrackableHashMap$$Parcelable createFromParcel(Parcel parcel) {
            return new com.dallezo.traveller.utils.TrackableHashMap$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public com.dallezo.traveller.utils.TrackableHashMap$$Parcelable[] newArray(int size) {
            return new com.dallezo.traveller.utils.TrackableHashMap$$Parcelable[size];
        }
    };
    private TrackableHashMap trackableHashMap$$0;

    public TrackableHashMap$$Parcelable(TrackableHashMap trackableHashMap$$2) {
        trackableHashMap$$0 = trackableHashMap$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(trackableHashMap$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(TrackableHashMap trackableHashMap$$1, Parcel parcel, int flags, IdentityCollection identityMap) {
        // A result of -1 means the map has not been seen in this pass; put then registers it and
        // returns the new number. A map referenced twice is written as the same number both times.
        int identity = identityMap.getKey(trackableHashMap$$1);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(trackableHashMap$$1));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public com.dallezo.traveller.utils.TrackableHashMap getParcel() {
        return trackableHashMap$$0;
    }

    /**
     * The int read here must be the one that write produced, and it is consumed in the same order.
     */
    public static TrackableHashMap read(Parcel parcel, IdentityCollection identityMap) {
        com.dallezo.traveller.utils.TrackableHashMap trackableHashMap$$0;
        int replyId = parcel.readInt();
        if (identityMap.containsKey(replyId)) {
            // A reserved id means the instance with this id is still being built, so resolving it
            // would return an incomplete object.
            if(identityMap.isReserved(replyId)){
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            trackableHashMap$$0 = (com.dallezo.traveller.utils.TrackableHashMap) identityMap.get(replyId);
        } else {
            // The id is reserved before construction and then filled, and the instance is also
            // stored under the parcel's number so that later references to that number return this
            // same object.
            int id = identityMap.reserve();
            trackableHashMap$$0 = new com.dallezo.traveller.utils.TrackableHashMap();
            identityMap.put(id, trackableHashMap$$0);
            identityMap.put(replyId, trackableHashMap$$0);
        }
        return trackableHashMap$$0;
    }

}
