package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ParcelIdentityMap;
import unnamed.ParcelWrapper;
import unnamed.ParcelLoopException;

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
        write(list$$0, parcel, flags, new ParcelIdentityMap ());
    }

    /**
     * Only the identity is written, whether or not this list was seen before in the pass.
     */
    public static void write(Comment.List list, Parcel parcel, int flags, ParcelIdentityMap identityMap) {
        int identity = identityMap.getIdForObject(list);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.addObject(list));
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
            return new Comment$List$$Parcelable(read(parcel, new ParcelIdentityMap()));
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
    public static Comment.List read(Parcel parcel, ParcelIdentityMap identityMap) {
        Comment.List list;
        int identity = parcel.readInt();
        if (identityMap.hasId(identity)) {
            if (identityMap.isInProgress(identity)) {
                throw new ParcelLoopException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            list = (Comment.List) identityMap.getObject(identity);
        } else {
            // The new list is registered under the next id and then under the stream identity. No
            // further data is read.
            int val = identityMap.nextId();
            list = new Comment.List();
            identityMap.putObject(val, list);
            identityMap.putObject(identity, list);
        }
        return list;
    }

}
