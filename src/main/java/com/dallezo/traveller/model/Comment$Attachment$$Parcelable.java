package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ParcelIdentityMap;
import unnamed.ParcelWrapper;
import unnamed.ParcelLoopException;

/**
 * Parcel wrapper for a single attachment. The record is the identity, then fileName, cloudUrl, id,
 * mimeType and localUrl.
 */
public class Comment$Attachment$$Parcelable
    implements Parcelable, ParcelWrapper<Comment.Attachment>
{

    private Comment.Attachment attachment$$0;

    public Comment$Attachment$$Parcelable(Comment.Attachment attachment) {
        attachment$$0 = attachment;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(attachment$$0, parcel, flags, new ParcelIdentityMap ());
    }

    /**
     * An attachment already written in this pass is written as its identity only. read must take
     * the fields in exactly this order.
     */
    public static void write(Comment.Attachment attachment, Parcel parcel, int flags, ParcelIdentityMap identityMap) {
        int identity = identityMap.getIdForObject(attachment);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.addObject(attachment));
            parcel.writeString(attachment.fileName);
            parcel.writeString(attachment.cloudUrl);
            parcel.writeInt(attachment.id);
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
            return new Comment$Attachment$$Parcelable(read(parcel, new ParcelIdentityMap()));
        }

        @Override
        public Comment$Attachment$$Parcelable[] newArray(int size) {
            return new Comment$Attachment$$Parcelable[size];
        }

    }
    ;

    /**
     * A null mimeType read from the parcel replaces the empty-string default, because the read
     * value is always assigned.
     */
    public static Comment.Attachment read(Parcel parcel, ParcelIdentityMap identityMap) {
        Comment.Attachment attachment;
        int identity = parcel.readInt();
        if (identityMap.hasId(identity)) {
            // An identity met again before its object is finished throws ParcelLoopException, so
            // reading cannot continue.
            if (identityMap.isInProgress(identity)) {
                throw new ParcelLoopException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            attachment = (Comment.Attachment) identityMap.getObject(identity);
        } else {
            int val = identityMap.nextId();
            attachment = new Comment.Attachment();
            identityMap.putObject(val, attachment);
            attachment.fileName = parcel.readString();
            attachment.cloudUrl = parcel.readString();
            attachment.id = parcel.readInt();
            attachment.mimeType = parcel.readString();
            attachment.localUrl = parcel.readString();
            identityMap.putObject(identity, attachment);
        }
        return attachment;
    }

}
