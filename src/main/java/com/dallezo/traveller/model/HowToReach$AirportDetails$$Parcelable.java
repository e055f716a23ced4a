/*
 * Parcel companion for HowToReach.AirportDetails, used on its own through CREATOR and
 * writeToParcel, and nested from HowToReach$$Parcelable, which passes its own IdentityCollection.
 * The record is a key followed by passage, airportCode and nearestAirport, read back in that order
 * into an instance built with the no-argument constructor. An instance already written with the
 * same collection is reduced to its key and returned as the same object on read.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallezo.traveller.model.HowToReach.AirportDetails;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class HowToReach$AirportDetails$$Parcelable implements Parcelable, ParcelWrapper<AirportDetails> {
    private AirportDetails airportDetails;

    public static final Parcelable.Creator<HowToReach$AirportDetails$$Parcelable> CREATOR = new Parcelable.Creator<HowToReach$AirportDetails$$Parcelable>() {
        @Override
        public HowToReach$AirportDetails$$Parcelable createFromParcel(Parcel parcel) {
            return new HowToReach$AirportDetails$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public HowToReach$AirportDetails$$Parcelable[] newArray(int i) {
            return new HowToReach$AirportDetails$$Parcelable[i];
        }
    };

    public HowToReach$AirportDetails$$Parcelable(AirportDetails airportDetails) {
        this.airportDetails = airportDetails;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Starting a new collection here means this record is the root of the parcelled graph.
        write(airportDetails, parcel, i, new IdentityCollection());
    }

    public static void write(AirportDetails airportDetails, Parcel parcel, int i, IdentityCollection identitycollection) {
        int identity = identitycollection.getKey(airportDetails);
        // an instance already written is stored only by its key
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // put assigns the instance a key and returns it; writing it first lets read recognise
            // repeats. The three strings must stay in the order read expects them.
            parcel.writeInt(identitycollection.put(airportDetails));
            parcel.writeString(airportDetails.passage);
            parcel.writeString(airportDetails.airportCode);
            parcel.writeString(airportDetails.nearestAirport);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public AirportDetails getParcel() {
        return airportDetails;
    }

    public static AirportDetails read(Parcel parcel, IdentityCollection identitycollection) {
        AirportDetails airportDetails;
        int identity = parcel.readInt();
        // a known key refers to an instance that was already read
        if (identitycollection.containsKey(identity)) {
            // A key that is reserved but not yet filled marks an instance still being built, so
            // the reference cannot be resolved and read throws.
            if (identitycollection.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            airportDetails = (AirportDetails) identitycollection.get(identity);
        } else {
            int reservedKey = identitycollection.reserve();
            airportDetails = new AirportDetails();
            // The instance is registered before its fields are read, matching the other
            // field-by-field companions.
            identitycollection.put(reservedKey, airportDetails);
            airportDetails.passage = parcel.readString();
            airportDetails.airportCode = parcel.readString();
            airportDetails.nearestAirport = parcel.readString();
            // Storing it under the parcel's key lets a later occurrence of that key return this
            // object instead of a copy.
            identitycollection.put(identity, airportDetails);
        }
        return airportDetails;
    }
}
