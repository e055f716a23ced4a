/*
 * Parcel companion for HowToReach.BusDetails: it writes a key followed by passage and roadCity and
 * reads them back in the same order. It serves both as a standalone Parcelable through CREATOR and
 * writeToParcel, and as a nested writer and reader for HowToReach$$Parcelable, which passes in its
 * own IdentityCollection so shared instances keep one key across the whole graph.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallezo.traveller.model.HowToReach.BusDetails;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class HowToReach$BusDetails$$Parcelable implements Parcelable, ParcelWrapper<BusDetails> {
    private BusDetails busDetails;

    public static final Parcelable.Creator<HowToReach$BusDetails$$Parcelable> CREATOR = new Parcelable.Creator<HowToReach$BusDetails$$Parcelable>() {
        @Override
        public HowToReach$BusDetails$$Parcelable createFromParcel(Parcel parcel) {
            // Each unparcel begins with an empty collection, mirroring writeToParcel.
            return new HowToReach$BusDetails$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public HowToReach$BusDetails$$Parcelable[] newArray(int i) {
            return new HowToReach$BusDetails$$Parcelable[i];
        }
    };

    public HowToReach$BusDetails$$Parcelable(BusDetails busDetails) {
        this.busDetails = busDetails;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        write(busDetails, parcel, i, new IdentityCollection());
    }

    public static void write(BusDetails busDetails, Parcel parcel, int i, IdentityCollection identitycollection) {
        int identity = identitycollection.getKey(busDetails);
        // an instance already written is stored only by its key
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // The first write of an instance emits its new key and then both strings; a second
            // write with the same collection emits only the key.
            parcel.writeInt(identitycollection.put(busDetails));
            parcel.writeString(busDetails.passage);
            parcel.writeString(busDetails.roadCity);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public BusDetails getParcel() {
        return busDetails;
    }

    public static BusDetails read(Parcel parcel, IdentityCollection identitycollection) {
        BusDetails busDetails;
        int identity = parcel.readInt();
        // a known key refers to an instance that was already read
        if (identitycollection.containsKey(identity)) {
            // Meeting a key that is still reserved means the instance is referenced before its
            // read finished, so deserialisation stops with ParcelerRuntimeException.
            if (identitycollection.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            busDetails = (BusDetails) identitycollection.get(identity);
        } else {
            int reservedKey = identitycollection.reserve();
            busDetails = new BusDetails();
            // Registered under the reserved key before its strings are read, the same order the
            // other companions use.
            identitycollection.put(reservedKey, busDetails);
            busDetails.passage = parcel.readString();
            busDetails.roadCity = parcel.readString();
            // Registered under the parcel's key at the end, so later back-references return this
            // instance.
            identitycollection.put(identity, busDetails);
        }
        return busDetails;
    }
}
