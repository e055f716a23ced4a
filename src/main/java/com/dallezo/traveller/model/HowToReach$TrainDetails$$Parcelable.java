/*
 * Parcel companion for HowToReach.TrainDetails, writing a key followed by stationCode, passage and
 * nearestStation, and reading them in that order into an instance made with the no-argument
 * constructor. It is used standalone through CREATOR and writeToParcel, and nested from
 * HowToReach$$Parcelable with the caller's IdentityCollection. Its string order differs from the
 * field order in HowToReach.TrainDetails; only the match between write and read matters.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallezo.traveller.model.HowToReach.TrainDetails;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class HowToReach$TrainDetails$$Parcelable implements Parcelable, ParcelWrapper<TrainDetails> {
    private TrainDetails trainDetails;

    public static final Parcelable.Creator<HowToReach$TrainDetails$$Parcelable> CREATOR = new Parcelable.Creator<HowToReach$TrainDetails$$Parcelable>() {
        @Override
        public HowToReach$TrainDetails$$Parcelable createFromParcel(Parcel parcel) {
            return new HowToReach$TrainDetails$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public HowToReach$TrainDetails$$Parcelable[] newArray(int i) {
            return new HowToReach$TrainDetails$$Parcelable[i];
        }
    };

    public HowToReach$TrainDetails$$Parcelable(TrainDetails trainDetails) {
        this.trainDetails = trainDetails;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A new collection here makes this record the root of its own parcelled graph.
        write(trainDetails, parcel, i, new IdentityCollection());
    }

    public static void write(TrainDetails trainDetails, Parcel parcel, int i, IdentityCollection identitycollection) {
        int identity = identitycollection.getKey(trainDetails);
        // an instance already written is stored only by its key
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // Key first, then the three strings; read relies on this exact sequence, so reordering
            // one side alone swaps values between fields.
            parcel.writeInt(identitycollection.put(trainDetails));
            parcel.writeString(trainDetails.stationCode);
            parcel.writeString(trainDetails.passage);
            parcel.writeString(trainDetails.nearestStation);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public TrainDetails getParcel() {
        return trainDetails;
    }

    public static TrainDetails read(Parcel parcel, IdentityCollection identitycollection) {
        TrainDetails trainDetails;
        int identity = parcel.readInt();
        // a known key refers to an instance that was already read
        if (identitycollection.containsKey(identity)) {
            // A reserved but unfilled key belongs to an instance still under construction; it
            // cannot be returned, so read throws.
            if (identitycollection.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            trainDetails = (TrainDetails) identitycollection.get(identity);
        } else {
            int reservedKey = identitycollection.reserve();
            trainDetails = new TrainDetails();
            // Registered before the strings are read, like the other field-by-field readers.
            identitycollection.put(reservedKey, trainDetails);
            trainDetails.stationCode = parcel.readString();
            trainDetails.passage = parcel.readString();
            trainDetails.nearestStation = parcel.readString();
            // Stored under the parcel's key so a repeated key later in the same parcel yields this
            // same instance.
            identitycollection.put(identity, trainDetails);
        }
        return trainDetails;
    }
}
