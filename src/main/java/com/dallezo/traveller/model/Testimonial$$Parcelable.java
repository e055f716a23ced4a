/*
 * Carries a Testimonial and its nested Author through an Android Parcel, including the isExpanded,
 * isExpandable and numLines state. writeToParcel and the CREATOR each open a fresh
 * IdentityCollection and thread it through the static write or read. The same collection also goes
 * to Testimonial$Author$$Parcelable, so an Author shared by several testimonials in one pass is
 * written once and read back as one instance.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Testimonial$$Parcelable
    implements Parcelable, ParcelWrapper<Testimonial>
{
    private Testimonial testimonial$$0;
    public static final Parcelable.Creator<Testimonial$$Parcelable> CREATOR = new Parcelable.Creator() {
        public Testimonial$$Parcelable createFromParcel(Parcel parcel)
        {
            return new Testimonial$$Parcelable(Testimonial$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public Testimonial$$Parcelable[] newArray(int size)
        {
            return new Testimonial$$Parcelable[size];
        }

    };

    public Testimonial$$Parcelable(Testimonial testimonial)
    {
        testimonial$$0 = testimonial;
    }

    public int describeContents()
    {
        return 0;
    }

    public Testimonial getParcel()
    {
        return testimonial$$0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(testimonial$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(Testimonial testimonial, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        int existing = identityMap.getKey(testimonial);
        if(existing != -1)
        {
            parcel.writeInt(existing);
        } else
        {
            parcel.writeInt(identityMap.put(testimonial));
            // The boolean is written as 1 or 0, and read treats only 1 as true: true -> 1 -> true,
            // false -> 0 -> false.
            parcel.writeInt(testimonial.isExpanded ? 1 : 0);
            parcel.writeString(testimonial.lastUpdated);
            parcel.writeInt(testimonial.isExpandable);
            parcel.writeInt(testimonial.numLines);
            // The author uses the same identityMap and so the same key space; if this Author was
            // already written in the pass, only its key is emitted here.
            Testimonial$Author$$Parcelable.write(testimonial.author, parcel, flags, identityMap);
            parcel.writeString(testimonial.destinationName);
            // The order of these writes is the wire format: read must take the same types in the
            // same sequence, or every later field is misread.
            parcel.writeFloat(testimonial.rating);
            parcel.writeInt(testimonial.id);
            parcel.writeString(testimonial.title);
            parcel.writeString(testimonial.body);
        }
    }

    public static Testimonial read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity))
        {
            if(identityMap.isReserved(identity))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (Testimonial)identityMap.get(identity);
            }
        } else
        {
            int reservation = identityMap.reserve();
            Testimonial testimonial = new Testimonial();
            identityMap.put(reservation, testimonial);
            // Fields are consumed in exactly the order write emitted them, starting with the 1/0
            // flag.
            testimonial.isExpanded = parcel.readInt() == 1;
            testimonial.lastUpdated = parcel.readString();
            testimonial.isExpandable = parcel.readInt();
            testimonial.numLines = parcel.readInt();
            // Because the same identityMap is used, a key written earlier in this pass returns the
            // Author that was already built, not a copy.
            testimonial.author = Testimonial$Author$$Parcelable.read(parcel, identityMap);
            testimonial.destinationName = parcel.readString();
            testimonial.rating = parcel.readFloat();
            testimonial.id = parcel.readInt();
            testimonial.title = parcel.readString();
            testimonial.body = parcel.readString();
            identityMap.put(identity, testimonial);
            return testimonial;
        }
    }
}
