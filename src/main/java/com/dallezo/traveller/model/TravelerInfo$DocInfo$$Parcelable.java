/*
 * Writes a TravelerInfo.DocInfo to a Parcel and rebuilds it, either on its own or for each entry
 * of a TravelerInfo document list. write emits an identity key and then six fields, and read takes
 * them back in that order. The IdentityCollection passed in is shared with the caller, so a
 * DocInfo appearing twice in one parcel is stored once and read back as one instance.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;
import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;

public class TravelerInfo$DocInfo$$Parcelable implements Parcelable, ParcelWrapper<TravelerInfo.DocInfo> {
    private TravelerInfo.DocInfo docInfo;
    public static final TravelerInfo$DocInfo$$Parcelable.Creator<TravelerInfo$DocInfo$$Parcelable> CREATOR = new TravelerInfo$DocInfo$$Parcelable.Creator<TravelerInfo$DocInfo$$Parcelable>() {
        public TravelerInfo$DocInfo$$Parcelable createFromParcel(Parcel parcel) {
            // A standalone unparcel uses a fresh IdentityCollection, while nested reads from
            // TravelerInfo reuse the caller's.
            return new TravelerInfo$DocInfo$$Parcelable(TravelerInfo$DocInfo$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public TravelerInfo$DocInfo$$Parcelable[] newArray(int size) {
            return new TravelerInfo$DocInfo$$Parcelable[size];
        }
    };

    public TravelerInfo$DocInfo$$Parcelable(TravelerInfo.DocInfo docInfo) {
        this.docInfo = docInfo;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        TravelerInfo$DocInfo$$Parcelable.write(this.docInfo, parcel, flags, new IdentityCollection());
    }

    public static void write(TravelerInfo.DocInfo docInfo, Parcel parcel, int flags, IdentityCollection identityMap) {
        int key = identityMap.getKey(docInfo);
        if (key != -1) {
            // Already written: only its key is stored
            parcel.writeInt(key);
        } else {
            // The returned key precedes the fields so read can match later key-only references to
            // this object.
            parcel.writeInt(identityMap.put(docInfo));
            // Strings may be null; Parcel writes and reads a null string as null. The order must
            // match read.
            parcel.writeString(docInfo.awsServerUrl);
            parcel.writeString(docInfo.serverUrl);
            // The boolean is stored as an int, 1 for true and 0 for false; read treats only 1 as
            // true.
            parcel.writeInt(docInfo.isCancellable ? 1 : 0);
            parcel.writeString(docInfo.id);
            parcel.writeString(docInfo.localUrl);
            parcel.writeString(docInfo.desc);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public TravelerInfo.DocInfo getParcel() {
        return this.docInfo;
    }

    public static TravelerInfo.DocInfo read(Parcel parcel, IdentityCollection identityMap) {
        TravelerInfo.DocInfo docInfo;
        int key = parcel.readInt();
        if (identityMap.containsKey(key)) {
            if (identityMap.isReserved(key)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            // A key seen earlier in this parcel returns the already-built instance instead of
            // reading fields, because write put no fields after a repeated key.
            docInfo = (TravelerInfo.DocInfo) identityMap.get(key);
        } else {
            // Registered under a reserved key before its fields are read. A pending key met again
            // raises ParcelerRuntimeException.
            int reservedKey = identityMap.reserve();
            docInfo = new TravelerInfo.DocInfo();
            identityMap.put(reservedKey, docInfo);
            docInfo.awsServerUrl = parcel.readString();
            docInfo.serverUrl = parcel.readString();
            docInfo.isCancellable = parcel.readInt() == 1;
            docInfo.id = parcel.readString();
            docInfo.localUrl = parcel.readString();
            docInfo.desc = parcel.readString();
            // Stored under the parcel's key once complete, so later key-only records resolve here.
            identityMap.put(key, docInfo);
        }
        return docInfo;
    }
}
