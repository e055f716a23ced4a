/*
 * Flattens a TravelerInfo into an Android Parcel and rebuilds it from one, as a Parceler wrapper.
 * write emits an identity key, then the document list, then the scalar fields. The list is written
 * as a count followed by each DocInfo through TravelerInfo$DocInfo$$Parcelable. read consumes the
 * same values in the same order. One IdentityCollection is threaded through a whole write or read,
 * so an object reached twice is written once and comes back as one shared instance.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.ParcelWrapper;
import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;

public class TravelerInfo$$Parcelable implements Parcelable, ParcelWrapper<TravelerInfo> {
    /**
     * The instance this wrapper hands to writeToParcel and returns from getParcel.
     */
    private TravelerInfo travelerInfo;
    public static final Parcelable.Creator<TravelerInfo$$Parcelable> CREATOR = new Parcelable.Creator<TravelerInfo$$Parcelable>() {
        public TravelerInfo$$Parcelable createFromParcel(Parcel parcel) {
            // Each standalone unparcel starts a fresh IdentityCollection, so keys resolve only
            // within the one parcel being read.
            return new TravelerInfo$$Parcelable(TravelerInfo$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public TravelerInfo$$Parcelable[] newArray(int size) {
            return new TravelerInfo$$Parcelable[size];
        }
    };

    public TravelerInfo$$Parcelable(TravelerInfo travelerInfo) {
        this.travelerInfo = travelerInfo;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A new IdentityCollection per top-level write scopes key numbering to this parcel; the
        // nested DocInfo writes share it.
        TravelerInfo$$Parcelable.write(this.travelerInfo, parcel, flags, new IdentityCollection());
    }

    public static void write(TravelerInfo travelerInfo, Parcel parcel, int flags, IdentityCollection identityMap) {
        int key = identityMap.getKey(travelerInfo);
        if (key != -1) {
            // Already written: only its key is stored
            parcel.writeInt(key);
        } else {
            // On a first visit put assigns the key, which is written ahead of the fields so read
            // can register the object under it.
            parcel.writeInt(identityMap.put(travelerInfo));
            // A null list is written as count -1 and an empty one as 0, so read can tell them
            // apart: null comes back null, and empty comes back as an empty ArrayList.
            if (travelerInfo.docInfoList == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(travelerInfo.docInfoList.size());
                Iterator iterator = travelerInfo.docInfoList.iterator();
                while (iterator.hasNext()) {
                    TravelerInfo.DocInfo docInfo = (TravelerInfo.DocInfo) iterator.next();
                    TravelerInfo$DocInfo$$Parcelable.write(docInfo, parcel, flags, identityMap);
                }
            }
            // Field order here must match read exactly, because Parcel values carry no names; a
            // new field must go at the same position in both methods.
            parcel.writeString(travelerInfo.travelerType);
            parcel.writeInt(travelerInfo.travelerCount);
            parcel.writeString(travelerInfo.name);
            parcel.writeInt(travelerInfo.invoiceId);
            parcel.writeString(travelerInfo.id);
            parcel.writeInt(travelerInfo.age);
            parcel.writeString(travelerInfo.travelerId);
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public TravelerInfo getParcel() {
        return this.travelerInfo;
    }

    public static TravelerInfo read(Parcel parcel, IdentityCollection identityMap) {
        TravelerInfo travelerInfo;
        int key = parcel.readInt();
        if (identityMap.containsKey(key)) {
            if (identityMap.isReserved(key)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            travelerInfo = (TravelerInfo) identityMap.get(key);
        } else {
            // An empty TravelerInfo is created and held under a reserved key while its list and
            // fields are still being read.
            int reservedKey = identityMap.reserve();
            travelerInfo = new TravelerInfo();
            identityMap.put(reservedKey, travelerInfo);
            int count = parcel.readInt();
            ArrayList<TravelerInfo.DocInfo> list;
            // A count of -1 is how write marks a null list. For example, a traveler with two
            // documents reads 2 and then two DocInfo records.
            if (count < 0) {
                list = null;
            } else {
                list = new ArrayList<TravelerInfo.DocInfo>(count);
                for (int i = 0; i < count; i++) {
                    TravelerInfo.DocInfo docInfo = TravelerInfo$DocInfo$$Parcelable.read(parcel, identityMap);
                    list.add(docInfo);
                }
            }
            travelerInfo.docInfoList = list;
            travelerInfo.travelerType = parcel.readString();
            travelerInfo.travelerCount = parcel.readInt();
            travelerInfo.name = parcel.readString();
            travelerInfo.invoiceId = parcel.readInt();
            travelerInfo.id = parcel.readString();
            travelerInfo.age = parcel.readInt();
            travelerInfo.travelerId = parcel.readString();
            // Once filled, the object is stored under the key from the parcel, so later records
            // that carry only this key resolve to this same instance.
            identityMap.put(key, travelerInfo);
        }
        return travelerInfo;
    }
}
