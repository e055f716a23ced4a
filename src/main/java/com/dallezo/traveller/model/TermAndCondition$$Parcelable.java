package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.dde;
import unnamed.ddg;
import unnamed.ddh;

/**
 * Wraps a TermAndCondition for Parcel transport; getParcel returns the same instance passed in.
 */
public class TermAndCondition$$Parcelable
    implements Parcelable, ddg<TermAndCondition>
{
    private TermAndCondition termAndCondition$$0;
    public static final Parcelable.Creator<TermAndCondition$$Parcelable> CREATOR = new Parcelable.Creator() {
        public TermAndCondition$$Parcelable createFromParcel(Parcel parcel)
        {
            // A fresh map per top-level read matches the fresh map that writeToParcel uses.
            return new TermAndCondition$$Parcelable(TermAndCondition$$Parcelable.read(parcel, new dde()));
        }

        public TermAndCondition$$Parcelable[] newArray(int size)
        {
            return new TermAndCondition$$Parcelable[size];
        }

    };

    public TermAndCondition$$Parcelable(TermAndCondition termAndCondition)
    {
        termAndCondition$$0 = termAndCondition;
    }

    public int describeContents()
    {
        return 0;
    }

    public TermAndCondition getParcel()
    {
        return termAndCondition$$0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(termAndCondition$$0, parcel, flags, new dde());
    }

    public static void write(TermAndCondition termAndCondition, Parcel parcel, int flags, dde identityMap)
    {
        // An object this map already knows (result other than -1) is written as that id alone,
        // with no fields.
        int existing = identityMap.b(termAndCondition);
        if(existing != -1)
        {
            parcel.writeInt(existing);
        } else
        {
            parcel.writeInt(identityMap.a(termAndCondition));
            // read takes the strings back in this exact order; changing one side alone shifts
            // every field.
            parcel.writeString(termAndCondition.tncHeader);
            parcel.writeString(termAndCondition.tncDescription);
        }
    }

    public static TermAndCondition read(Parcel parcel, dde identityMap)
    {
        int identity = parcel.readInt();
        if(identityMap.a(identity))
        {
            if(identityMap.b(identity))
            {
                throw new ddh("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (TermAndCondition)identityMap.c(identity);
            }
        } else
        {
            int reservation = identityMap.a();
            TermAndCondition termAndCondition = new TermAndCondition();
            // Registered under the reservation before the fields are read, and under its identity
            // only once it is complete.
            identityMap.a(reservation, termAndCondition);
            termAndCondition.tncHeader = parcel.readString();
            termAndCondition.tncDescription = parcel.readString();
            identityMap.a(identity, termAndCondition);
            return termAndCondition;
        }
    }
}
