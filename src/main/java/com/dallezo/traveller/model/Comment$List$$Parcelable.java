package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcel wrapper for Comment.List. Its record holds the identity int, then the count and each comment.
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
     * A list seen before in the pass is written as its identity only.
     */
    public static void write(Comment.List list, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(list);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(list));
            parcel.writeInt(list.size());
            for (Comment comment : list) {
                Comment$$Parcelable.write(comment, parcel, flags, identityMap);
            }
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
     * Returns either an instance already read in this pass or a new list with the comments read.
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
            // The new list is registered under the next id and then under the stream identity,
            // before its comments are read.
            int val = identityMap.reserve();
            list = new Comment.List();
            identityMap.put(val, list);
            identityMap.put(identity, list);
            for (int size = parcel.readInt(); size > 0; size--) {
                list.add(Comment$$Parcelable.read(parcel, identityMap));
            }
        }
        return list;
    }

}
