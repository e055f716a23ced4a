/*
 * Serialises a Comment into an Android Parcel field by field and rebuilds it, handing each
 * attachment to Comment$Attachment$$Parcelable with the shared IdentityCollection.
 * Comment$List$$Parcelable calls write and read here for each element of a list. Each record
 * begins with an identity int; a Comment already written in the pass becomes just that int, and
 * read returns the same instance for it. status and commentBy are not written, so a rebuilt
 * Comment keeps their constructor defaults, SENT and TRAVELLER.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Comment$$Parcelable
    implements Parcelable, ParcelWrapper<Comment>
{

    /**
     * The Comment wrapped for writeToParcel and returned by getParcel.
     */
    private Comment comment$$0;

    public Comment$$Parcelable(Comment comment) {
        comment$$0 = comment;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(comment$$0, parcel, flags, new IdentityCollection ());
    }

    /**
     * The field sequence here is the contract with read. Strings and ints are interleaved, so
     * adding, removing or reordering a field on one side only shifts every later read onto the
     * wrong value or type.
     */
    public static void write(Comment comment, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(comment);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(comment));
            parcel.writeString(comment.displayTime);
            parcel.writeString(comment.role);
            parcel.writeInt(comment.retryCount);
            parcel.writeString(comment.commentableType);
            parcel.writeString(comment.profilePic);
            parcel.writeInt(comment.tripId);
            parcel.writeString(comment.notificationSubCategory);
            parcel.writeString(comment.title);
            parcel.writeString(comment.userName);
            parcel.writeInt(comment.userId);
            parcel.writeString(comment.createdAt);
            if (comment.attachmentList == null) {
                // -1 stands for a null attachmentList and 0 for an empty one.
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(comment.attachmentList.size());
                for (com.dallezo.traveller.model.Comment.Attachment Comment$Attachment$element: comment.attachmentList) {
                    Comment$Attachment$$Parcelable.write(Comment$Attachment$element, parcel, flags, identityMap);
                }
            }
            parcel.writeString(comment.comment);
            // Both the int _id and the String id are written, as separate fields.
            parcel.writeInt(comment._id);
            parcel.writeString(comment.id);
            parcel.writeInt(comment.commentableId);
            parcel.writeString(comment.email);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Comment getParcel() {
        return comment$$0;
    }

    public static final Parcelable.Creator<Comment$$Parcelable> CREATOR = new Parcelable.Creator<Comment$$Parcelable>() {


        @Override
        public Comment$$Parcelable createFromParcel(Parcel parcel) {
            // A fresh IdentityCollection per top-level unparcel mirrors the one made in
            // writeToParcel.
            return new Comment$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public Comment$$Parcelable[] newArray(int size) {
            return new Comment$$Parcelable[size];
        }

    }
    ;

    /**
     * A repeated identity returns the earlier instance. One still being built throws
     * ParcelerRuntimeException.
     */
    public static Comment read(Parcel parcel, IdentityCollection identityMap) {
        Comment comment;
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            comment = (Comment) identityMap.get(identity);
        } else {
            int val = identityMap.reserve();
            // Created through the no-argument constructor, so status, commentBy and role start at
            // their defaults before the read values overwrite the fields that are parceled.
            comment = new Comment();
            identityMap.put(val, comment);
            comment.displayTime = parcel.readString();
            comment.role = parcel.readString();
            comment.retryCount = parcel.readInt();
            comment.commentableType = parcel.readString();
            comment.profilePic = parcel.readString();
            comment.tripId = parcel.readInt();
            comment.notificationSubCategory = parcel.readString();
            comment.title = parcel.readString();
            comment.userName = parcel.readString();
            comment.userId = parcel.readInt();
            comment.createdAt = parcel.readString();
            int attachmentListcount0 = parcel.readInt();
            // Stays null when the count is -1, so a null list that was written out comes back null
            // rather than as the constructor's empty list.
            List<com.dallezo.traveller.model.Comment.Attachment> attachmentList0 = null;
            if (attachmentListcount0 >= 0) {
                attachmentList0 = new ArrayList<com.dallezo.traveller.model.Comment.Attachment>(attachmentListcount0);
                for (int i = 0; i < attachmentListcount0; i++) {
                    com.dallezo.traveller.model.Comment.Attachment Comment$Attachment$element = Comment$Attachment$$Parcelable.read(parcel, identityMap);
                    attachmentList0.add(Comment$Attachment$element);
                }
            } 
            comment.attachmentList = attachmentList0;
            comment.comment = parcel.readString();
            comment._id = parcel.readInt();
            comment.id = parcel.readString();
            comment.commentableId = parcel.readInt();
            comment.email = parcel.readString();
            // Registered under the stream identity only after every field is read, so later
            // references in the pass resolve to this object.
            identityMap.put(identity, comment);
        }
        return comment;
    }

}
