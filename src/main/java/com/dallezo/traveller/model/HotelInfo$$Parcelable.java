/*
 * Wraps a HotelInfo so it can travel in an Android Parcel, writing its fields in a fixed order and
 * reading them back in exactly that order. write and read each take an IdentityCollection that
 * records instances already handled, so an instance met twice in one parcel is stored once and
 * restored as one shared object. The nested TripAdvisorData goes to TripAdvisorData$$Parcelable
 * with the same collection, so the whole object graph uses one key space.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class HotelInfo$$Parcelable implements Parcelable, ParcelWrapper<HotelInfo> {
    private HotelInfo hotelInfo;

    /**
     * createFromParcel starts a fresh IdentityCollection, just as writeToParcel does, so keys are
     * only meaningful within one parcelled graph.
     */
    public static final Parcelable.Creator<HotelInfo$$Parcelable> CREATOR = new Parcelable.Creator<HotelInfo$$Parcelable>() {
        @Override
        public HotelInfo$$Parcelable createFromParcel(Parcel parcel) {
            return new HotelInfo$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public HotelInfo$$Parcelable[] newArray(int i) {
            return new HotelInfo$$Parcelable[i];
        }
    };

    public HotelInfo$$Parcelable(HotelInfo hotelInfo) {
        this.hotelInfo = hotelInfo;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        write(hotelInfo, parcel, i, new IdentityCollection());
    }

    public static void write(HotelInfo hotelInfo, Parcel parcel, int i, IdentityCollection identitycollection) {
        int identity = identitycollection.getKey(hotelInfo);
        // an instance already written is stored only by its key
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // put registers the instance and returns its new key, which goes first so read can
            // tell a new instance from a repeat. The fields follow in the order read consumes
            // them; moving or adding one here without the same change in read shifts every later
            // value.
            parcel.writeInt(identitycollection.put(hotelInfo));
            parcel.writeString(hotelInfo.address);
            parcel.writeInt(hotelInfo.tripAdvisorId);
            parcel.writeString(hotelInfo.name);
            parcel.writeFloat(hotelInfo.rating);
            parcel.writeString(hotelInfo.category);
            // The nested record is written inline at this position with the same flags and
            // collection, so read must call the matching reader at the same point.
            TripAdvisorData$$Parcelable.write(hotelInfo.tripAdvisorData, parcel, i, identitycollection);
            parcel.writeString(hotelInfo.desc);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public HotelInfo getParcel() {
        return hotelInfo;
    }

    public static HotelInfo read(Parcel parcel, IdentityCollection identitycollection) {
        HotelInfo hotelInfo;
        int identity = parcel.readInt();
        // a known key refers to an instance that was already read
        if (identitycollection.containsKey(identity)) {
            if (identitycollection.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            hotelInfo = (HotelInfo) identitycollection.get(identity);
        } else {
            int reservedKey = identitycollection.reserve();
            // Registered under the reserved key before any field is read, so the instance is
            // already in the collection while TripAdvisorData$$Parcelable.read runs.
            hotelInfo = new HotelInfo();
            identitycollection.put(reservedKey, hotelInfo);
            hotelInfo.address = parcel.readString();
            hotelInfo.tripAdvisorId = parcel.readInt();
            hotelInfo.name = parcel.readString();
            hotelInfo.rating = parcel.readFloat();
            hotelInfo.category = parcel.readString();
            hotelInfo.tripAdvisorData = TripAdvisorData$$Parcelable.read(parcel, identitycollection);
            hotelInfo.desc = parcel.readString();
            // Once all fields are set it is also stored under the key taken from the parcel, so a
            // later occurrence of that key returns this same object.
            identitycollection.put(identity, hotelInfo);
        }
        return hotelInfo;
    }
}
