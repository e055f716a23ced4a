/*
 * Parcels a PubNubInfo.Channels, which holds one string, chatChannel, behind an int key from
 * Parceler's IdentityCollection. It is used standalone through CREATOR and writeToParcel. It is
 * also used nested, through the static write and read that PubNubInfo$$Parcelable calls with the
 * parent's collection.
 */
package com.dallezo.traveller.model;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PubNubInfo$Channels$$Parcelable implements android.os.Parcelable, ParcelWrapper<PubNubInfo.Channels> {

    public static final android.os.Parcelable.Creator<PubNubInfo$Channels$$Parcelable> CREATOR = new android.os.Parcelable.Creator<PubNubInfo$Channels$$Parcelable>() {

        @Override
        public PubNubInfo$Channels$$Parcelable[] newArray(int size) {
            return new PubNubInfo$Channels$$Parcelable[size];
        }

        @Override
        public PubNubInfo$Channels$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new PubNubInfo$Channels$$Parcelable(PubNubInfo$Channels$$Parcelable.read(parcel, new IdentityCollection()));
        }

    };

    private PubNubInfo.Channels channels$$0;

    public PubNubInfo$Channels$$Parcelable(PubNubInfo.Channels parcelable$$0) {
        channels$$0 = parcelable$$0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        // Gets a fresh IdentityCollection only when parceled on its own. Nested writes from PubNubInfo pass the
        // parent's.
        write(channels$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * If the collection already holds this Channels, only its key is written. Otherwise put
     * assigns the key, which is written followed by chatChannel, so a standalone write always
     * produces two values.
     */
    public static void write(PubNubInfo.Channels parcelable$$0, android.os.Parcel parcel, int flags, IdentityCollection identity$$0) {
        int parcelable$$0$$5 = identity$$0.getKey(parcelable$$0);
        if (parcelable$$0$$5 != -1) {
            parcel.writeInt(parcelable$$0$$5);
        } else {
            parcelable$$0$$5 = identity$$0.put(parcelable$$0);
            parcel.writeInt(parcelable$$0$$5);
            parcel.writeString(parcelable$$0.chatChannel);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public PubNubInfo.Channels getParcel() {
        return channels$$0;
    }

    /**
     * Reads the key first. A known key returns the Channels built earlier, and an unseen key
     * builds one from the single string that follows.
     */
    public static PubNubInfo.Channels read(android.os.Parcel parcel, IdentityCollection identity$$1) {
        PubNubInfo.Channels parcelable$$7;
        int parcelable$$0$$5 = parcel.readInt();
        if (identity$$1.containsKey(parcelable$$0$$5)) {
            // A still-reserved key means that Channels is not yet finished, so the read throws
            // instead of returning it.
            if (identity$$1.isReserved(parcelable$$0$$5)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            parcelable$$7 = (PubNubInfo.Channels) identity$$1.get(parcelable$$0$$5);
        } else {
            // The new object is handed to IdentityCollection before chatChannel is read, and again under the
            // parcel's int afterwards.
            parcelable$$7 = new PubNubInfo.Channels();
            int parcelable$$6 = identity$$1.reserve();
            identity$$1.put(parcelable$$6, parcelable$$7);
            // chatChannel is the only field, so this readString must line up with the single
            // writeString in write.
            parcelable$$7.chatChannel = parcel.readString();
            identity$$1.put(parcelable$$0$$5, parcelable$$7);
        }
        return parcelable$$7;
    }
}
