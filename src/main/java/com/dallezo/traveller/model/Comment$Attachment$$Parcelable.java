/*
 * Writes a Comment.Attachment into a Parcel as an identity int followed by fileName, cloudUrl, id,
 * mimeType and localUrl, and reads it back in that same order. Comment$$Parcelable calls the
 * static methods for each attachment with its own IdentityCollection, so an attachment referenced
 * twice within one pass is written once. writeToParcel and CREATOR each start a fresh collection.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Comment$Attachment$$Parcelable
    implements Parcelable, ParcelWrapper<Comment.Attachment>
{

    private Comment.Attachment attachment$$0;

    public Comment$Attachment$$Parcelable(Comment.Attachment attachment) {
        attachment$$0 = attachment;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(attachment$$0, parcel, flags, new IdentityCollection ());
    }

    /**
     * An attachment already in identityMap is written as its identity only. Otherwise a new
     * identity is assigned and the five fields follow.
     */
    public static void write(Comment.Attachment attachment, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(attachment);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(attachment));
            parcel.writeString(attachment.fileName);
            parcel.writeString(attachment.cloudUrl);
            parcel.writeInt(attachment.id);
            // mimeType defaults to an empty string in Attachment but can be null after
            // Comment(Cursor); writeString carries null through.
            parcel.writeString(attachment.mimeType);
            parcel.writeString(attachment.localUrl);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Comment.Attachment getParcel() {
        return attachment$$0;
    }

    public static final Parcelable.Creator<Comment$Attachment$$Parcelable> CREATOR = new Parcelable.Creator<Comment$Attachment$$Parcelable>() {


        @Override
        public Comment$Attachment$$Parcelable createFromParcel(Parcel parcel) {
            return new Comment$Attachment$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public Comment$Attachment$$Parcelable[] newArray(int size) {
            return new Comment$Attachment$$Parcelable[size];
        }

    }
    ;

    /**
     * Reads the identity int first. A known, completed identity returns the stored instance
     * without reading any fields.
     */
    public static Comment.Attachment read(Parcel parcel, IdentityCollection identityMap) {
        Comment.Attachment attachment;
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // An identity met again before its object is finished throws ParcelerRuntimeException, so
            // reading cannot continue.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            attachment = (Comment.Attachment) identityMap.get(identity);
        } else {
            int val = identityMap.reserve();
            // Needs Comment.Attachment's no-argument constructor; the value read replaces the
            // default mimeType.
            attachment = new Comment.Attachment();
            identityMap.put(val, attachment);
            attachment.fileName = parcel.readString();
            attachment.cloudUrl = parcel.readString();
            attachment.id = parcel.readInt();
            attachment.mimeType = parcel.readString();
            attachment.localUrl = parcel.readString();
            // Registered under the stream identity once complete, so later references in the same
            // pass resolve to this object.
            identityMap.put(identity, attachment);
        }
        return attachment;
    }

}
