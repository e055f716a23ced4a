/*
 * Serialises a HowToReach into an Android Parcel and rebuilds it, interleaving its strings with
 * three nested detail records that each have their own companion class. The nested writes and
 * reads share the caller's parcel position and IdentityCollection, so the layout is one flat
 * sequence: key, airportName, train record, airportCity, railwayStationCity, airportCode, airport
 * record, railwayStationCode, railwayStationName, bus record, busStationCity. write and read must
 * keep that exact order, or every value after the first mismatch is read into the wrong field.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class HowToReach$$Parcelable implements Parcelable, ParcelWrapper<HowToReach> {
    private HowToReach howToReach;

    public static final Parcelable.Creator<HowToReach$$Parcelable> CREATOR = new Parcelable.Creator<HowToReach$$Parcelable>() {
        @Override
        public HowToReach$$Parcelable createFromParcel(Parcel parcel) {
            return new HowToReach$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public HowToReach$$Parcelable[] newArray(int i) {
            return new HowToReach$$Parcelable[i];
        }
    };

    public HowToReach$$Parcelable(HowToReach howToReach) {
        this.howToReach = howToReach;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Each top-level write gets a new collection, so repeated instances are only detected
        // inside this one call.
        write(howToReach, parcel, i, new IdentityCollection());
    }

    public static void write(HowToReach howToReach, Parcel parcel, int i, IdentityCollection identitycollection) {
        int identity = identitycollection.getKey(howToReach);
        // an instance already written is stored only by its key
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // The key comes before any field so read can choose between building a new instance
            // and returning an earlier one. For example, writing the same HowToReach twice with
            // one collection emits its key and fields the first time and only its key the second.
            parcel.writeInt(identitycollection.put(howToReach));
            parcel.writeString(howToReach.airportName);
            HowToReach$TrainDetails$$Parcelable.write(howToReach.trainDetails, parcel, i, identitycollection);
            parcel.writeString(howToReach.airportCity);
            parcel.writeString(howToReach.railwayStationCity);
            parcel.writeString(howToReach.airportCode);
            HowToReach$AirportDetails$$Parcelable.write(howToReach.airportDetails, parcel, i, identitycollection);
            parcel.writeString(howToReach.railwayStationCode);
            parcel.writeString(howToReach.railwayStationName);
            HowToReach$BusDetails$$Parcelable.write(howToReach.busDetails, parcel, i, identitycollection);
            parcel.writeString(howToReach.busStationCity);
        }
    }

    @Override
    public int describeContents() {
        // The content holds only strings and nested records, no file descriptors, so no flags are
        // reported.
        return 0;
    }

    @Override
    public HowToReach getParcel() {
        return howToReach;
    }

    public static HowToReach read(Parcel parcel, IdentityCollection identitycollection) {
        HowToReach howToReach;
        int identity = parcel.readInt();
        // a known key refers to an instance that was already read
        if (identitycollection.containsKey(identity)) {
            if (identitycollection.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            howToReach = (HowToReach) identitycollection.get(identity);
        } else {
            // A key is reserved and the new instance registered before its fields are read, so it
            // is already in the collection while the three nested readers run.
            int reservedKey = identitycollection.reserve();
            howToReach = new HowToReach();
            identitycollection.put(reservedKey, howToReach);
            howToReach.airportName = parcel.readString();
            howToReach.trainDetails = HowToReach$TrainDetails$$Parcelable.read(parcel, identitycollection);
            howToReach.airportCity = parcel.readString();
            howToReach.railwayStationCity = parcel.readString();
            howToReach.airportCode = parcel.readString();
            howToReach.airportDetails = HowToReach$AirportDetails$$Parcelable.read(parcel, identitycollection);
            howToReach.railwayStationCode = parcel.readString();
            howToReach.railwayStationName = parcel.readString();
            howToReach.busDetails = HowToReach$BusDetails$$Parcelable.read(parcel, identitycollection);
            howToReach.busStationCity = parcel.readString();
            // After the last field, the instance is stored under the key read from the parcel, so
            // a later back-reference with that key resolves to this object.
            identitycollection.put(identity, howToReach);
        }
        return howToReach;
    }
}
