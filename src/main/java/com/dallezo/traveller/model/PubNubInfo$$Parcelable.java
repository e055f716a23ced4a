/*
 * Moves a PubNubInfo through an Android Parcel using Parceler's IdentityCollection. The top-level
 * write and read each start a fresh collection. The nested Channels object is handed to
 * PubNubInfo$Channels$$Parcelable with that same collection, so the whole object shares one key
 * space. Fields go in the order authKey, channels, heartbeat, subscribeKey, heartbeatIntervals,
 * publishKey on both sides.
 */
package com.dallezo.traveller.model;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PubNubInfo$$Parcelable implements android.os.Parcelable, ParcelWrapper<PubNubInfo> {

    public static final android.os.Parcelable.Creator<PubNubInfo$$Parcelable> CREATOR = new android.os.Parcelable.Creator<PubNubInfo$$Parcelable>() {

        @Override
        public PubNubInfo$$Parcelable[] newArray(int size) {
            return new PubNubInfo$$Parcelable[size];
        }

        @Override
        public PubNubInfo$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new PubNubInfo$$Parcelable(PubNubInfo$$Parcelable.read(parcel, new IdentityCollection()));
        }

    };

    private PubNubInfo pubNubInfo$$0;

    public PubNubInfo$$Parcelable(PubNubInfo parcelable$$0) {
        pubNubInfo$$0 = parcelable$$0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        // A fresh IdentityCollection per top-level write, as createFromParcel uses a fresh one per read.
        write(pubNubInfo$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(PubNubInfo parcelable$$0, android.os.Parcel parcel, int flags, IdentityCollection identity$$0) {
        // An object that already has a key is written as that key only. Otherwise put gives it
        // one, which is written before its fields.
        int parcelable$$0$$3 = identity$$0.getKey(parcelable$$0);
        if (parcelable$$0$$3 != -1) {
            parcel.writeInt(parcelable$$0$$3);
        } else {
            parcelable$$0$$3 = identity$$0.put(parcelable$$0);
            parcel.writeInt(parcelable$$0$$3);
            parcel.writeString(parcelable$$0.authKey);
            // The same IdentityCollection instance is passed on to the nested write.
            PubNubInfo$Channels$$Parcelable.write(parcelable$$0.channels, parcel, flags, identity$$0);
            parcel.writeInt(parcelable$$0.heartbeat);
            parcel.writeString(parcelable$$0.subscribeKey);
            parcel.writeInt(parcelable$$0.heartbeatIntervals);
            parcel.writeString(parcelable$$0.publishKey);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public PubNubInfo getParcel() {
        return pubNubInfo$$0;
    }

    /**
     * A known key returns the stored instance. An unseen key builds a PubNubInfo, reading its
     * Channels at the same position write placed them, between authKey and heartbeat.
     */
    public static PubNubInfo read(android.os.Parcel parcel, IdentityCollection identity$$1) {
        PubNubInfo parcelable$$6;
        int parcelable$$0$$3 = parcel.readInt();
        if (identity$$1.containsKey(parcelable$$0$$3)) {
            // Reserved means the object is still being filled, so returning it would expose a
            // partial PubNubInfo; deserialization ends with an exception instead.
            if (identity$$1.isReserved(parcelable$$0$$3)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            parcelable$$6 = (PubNubInfo) identity$$1.get(parcelable$$0$$3);
        } else {
            // The new object is handed to IdentityCollection before its fields are read, and again under the
            // parcel's int once filled.
            parcelable$$6 = new PubNubInfo();
            int parcelable$$4 = identity$$1.reserve();
            identity$$1.put(parcelable$$4, parcelable$$6);
            parcelable$$6.authKey = parcel.readString();
            // Channels comes back through its own read with this collection. It consumes its own
            // int key and chatChannel before heartbeat is read.
            parcelable$$6.channels = PubNubInfo$Channels$$Parcelable.read(parcel, identity$$1);
            parcelable$$6.heartbeat = parcel.readInt();
            parcelable$$6.subscribeKey = parcel.readString();
            parcelable$$6.heartbeatIntervals = parcel.readInt();
            parcelable$$6.publishKey = parcel.readString();
            identity$$1.put(parcelable$$0$$3, parcelable$$6);
        }
        return parcelable$$6;
    }
}
