/*
 * Carries a TermAndCondition through an Android Parcel by writing and reading its two strings in a
 * fixed order. writeToParcel and the CREATOR each start a fresh IdentityCollection and pass it to
 * the static write or read. Those methods first write or read an integer key. An object already
 * seen in the same pass is stored as that key alone, and reading the key returns the same
 * instance.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TermAndCondition$$Parcelable
    implements Parcelable, ParcelWrapper<TermAndCondition>
{
    private TermAndCondition termAndCondition$$0;
    /**
     * Android looks up this field by name to recreate the wrapper, so createFromParcel must
     * consume exactly what writeToParcel produced.
     */
    public static final Parcelable.Creator<TermAndCondition$$Parcelable> CREATOR = new Parcelable.Creator() {
        public TermAndCondition$$Parcelable createFromParcel(Parcel parcel)
        {
            return new TermAndCondition$$Parcelable(TermAndCondition$$Parcelable.read(parcel, new IdentityCollection()));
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
        write(termAndCondition$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(TermAndCondition termAndCondition, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // getKey returns -1 for an object not yet written in this pass; any other value means only
        // that key is written.
        int existing = identityMap.getKey(termAndCondition);
        if(existing != -1)
        {
            parcel.writeInt(existing);
        } else
        {
            // put assigns and returns a new key, which goes ahead of the fields; the two strings
            // must stay in the order that read consumes them.
            parcel.writeInt(identityMap.put(termAndCondition));
            parcel.writeString(termAndCondition.tncHeader);
            parcel.writeString(termAndCondition.tncDescription);
        }
    }

    public static TermAndCondition read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity))
        {
            if(identityMap.isReserved(identity))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (TermAndCondition)identityMap.get(identity);
            }
        } else
        {
            // The new object is registered before its fields are read, so a nested reference to
            // the same key resolves to it instead of starting another read.
            int reservation = identityMap.reserve();
            TermAndCondition termAndCondition = new TermAndCondition();
            identityMap.put(reservation, termAndCondition);
            termAndCondition.tncHeader = parcel.readString();
            termAndCondition.tncDescription = parcel.readString();
            identityMap.put(identity, termAndCondition);
            return termAndCondition;
        }
    }
}
