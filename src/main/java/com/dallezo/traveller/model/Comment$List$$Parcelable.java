package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcel wrapper for Comment.List. Its record holds the identity int and nothing else.
 */
public class Comment$List$$Parcelable
    implements Parcelable, ParcelWrapper<Comment.List>
{

    private Comment.List list$$0;

    public Comment$List$$Parcelable(Comment.List list) {
        list$$0 = list;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(list$$0, parcel, flags, new IdentityCollection ());
    }

    /**
     * Only the identity is written, whether or not this list was seen before in the pass.
     */
    public static void write(Comment.List list, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(list);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(list));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Comment.List getParcel() {
        return list$$0;
    }

    public static final Parcelable.Creator<Comment$List$$Parcelable> CREATOR = new Parcelable.Creator<Comment$List$$Parcelable>() {


        @Override
        public Comment$List$$Parcelable createFromParcel(Parcel parcel) {
            return new Comment$List$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public Comment$List$$Parcelable[] newArray(int size) {
            return new Comment$List$$Parcelable[size];
        }

    }
    ;

    /**
     * Returns either an instance already read in this pass or a new list with no comments.
     */
    public static Comment.List read(Parcel parcel, IdentityCollection identityMap) {
        Comment.List list;
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            list = (Comment.List) identityMap.get(identity);
        } else {
            // The new list is registered under the next id and then under the stream identity. No
            // further data is read.
            int val = identityMap.reserve();
            list = new Comment.List();
            identityMap.put(val, list);
            identityMap.put(identity, list);
        }
        return list;
    }

}
