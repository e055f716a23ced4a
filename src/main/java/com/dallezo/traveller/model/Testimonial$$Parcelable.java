package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.dde;
import unnamed.ddg;
import unnamed.ddh;

/**
 * Writes a Testimonial field by field; read must consume the same fields in the same order.
 */
public class Testimonial$$Parcelable
    implements Parcelable, ddg<Testimonial>
{
    private Testimonial testimonial$$0;
    public static final Parcelable.Creator<Testimonial$$Parcelable> CREATOR = new Parcelable.Creator() {
        public Testimonial$$Parcelable createFromParcel(Parcel parcel)
        {
            return new Testimonial$$Parcelable(Testimonial$$Parcelable.read(parcel, new dde()));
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
        // Each top-level write starts a new map, so repeated instances are collapsed only within
        // one call.
        write(testimonial$$0, parcel, flags, new dde());
    }

    public static void write(Testimonial testimonial, Parcel parcel, int flags, dde identityMap)
    {
        int existing = identityMap.b(testimonial);
        if(existing != -1)
        {
            parcel.writeInt(existing);
        } else
        {
            parcel.writeInt(identityMap.a(testimonial));
            // Booleans go as 1 or 0; read treats any value other than 1 as false.
            parcel.writeInt(testimonial.isExpanded ? 1 : 0);
            parcel.writeString(testimonial.lastUpdated);
            parcel.writeInt(testimonial.isExpandable);
            parcel.writeInt(testimonial.numLines);
            // Author is written inline with the same map, so that map decides whether the author
            // goes in full or as an id only.
            Testimonial$Author$$Parcelable.write(testimonial.author, parcel, flags, identityMap);
            parcel.writeString(testimonial.destinationName);
            parcel.writeFloat(testimonial.rating);
            parcel.writeInt(testimonial.id);
            parcel.writeString(testimonial.title);
            parcel.writeString(testimonial.body);
        }
    }

    public static Testimonial read(Parcel parcel, dde identityMap)
    {
        int identity = parcel.readInt();
        if(identityMap.a(identity))
        {
            if(identityMap.b(identity))
            {
                throw new ddh("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (Testimonial)identityMap.c(identity);
            }
        } else
        {
            int reservation = identityMap.a();
            Testimonial testimonial = new Testimonial();
            identityMap.a(reservation, testimonial);
            // Each read mirrors the write above; reordering one without the other misaligns every
            // later field.
            testimonial.isExpanded = parcel.readInt() == 1;
            testimonial.lastUpdated = parcel.readString();
            testimonial.isExpandable = parcel.readInt();
            testimonial.numLines = parcel.readInt();
            testimonial.author = Testimonial$Author$$Parcelable.read(parcel, identityMap);
            testimonial.destinationName = parcel.readString();
            testimonial.rating = parcel.readFloat();
            testimonial.id = parcel.readInt();
            testimonial.title = parcel.readString();
            testimonial.body = parcel.readString();
            identityMap.a(identity, testimonial);
            return testimonial;
        }
    }
}
