/*
 * Carries a Testimonial.Author through an Android Parcel as five strings after an integer key. The
 * static write and read are used on their own through writeToParcel and the CREATOR, each with a
 * fresh IdentityCollection. They are also called from Testimonial$$Parcelable with that class's
 * collection, so an Author shared within one pass is stored once as a key and restored as one
 * object.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Testimonial$Author$$Parcelable
    implements Parcelable, ParcelWrapper<Testimonial.Author>
{
    private Testimonial.Author author$$0;
    public static final Parcelable.Creator<Testimonial$Author$$Parcelable> CREATOR = new Parcelable.Creator() {
        public Testimonial$Author$$Parcelable createFromParcel(Parcel parcel)
        {
            return new Testimonial$Author$$Parcelable(Testimonial$Author$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public Testimonial$Author$$Parcelable[] newArray(int size)
        {
            return new Testimonial$Author$$Parcelable[size];
        }

    };

    public Testimonial$Author$$Parcelable(Testimonial.Author author)
    {
        author$$0 = author;
    }

    public int describeContents()
    {
        return 0;
    }

    public Testimonial.Author getParcel()
    {
        return author$$0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(author$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(Testimonial.Author author, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // A result other than -1 means this Author was already written in the current pass, so
        // only its key is emitted.
        int existing = identityMap.getKey(author);
        if(existing != -1)
        {
            parcel.writeInt(existing);
        } else
        {
            // The five strings follow the key in a fixed order; reordering them here without
            // changing read shifts every field.
            parcel.writeInt(identityMap.put(author));
            parcel.writeString(author.authorName);
            parcel.writeString(author.userLocation);
            parcel.writeString(author.designation);
            parcel.writeString(author.message);
            parcel.writeString(author.authorPic);
        }
    }

    public static Testimonial.Author read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity))
        {
            // When both checks hold, the whole read aborts with ParcelerRuntimeException and no partial author is
            // returned.
            if(identityMap.isReserved(identity))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (Testimonial.Author)identityMap.get(identity);
            }
        } else
        {
            // The empty Author is registered before its strings are read, so a later lookup of the
            // same key finds it.
            int reservation = identityMap.reserve();
            Testimonial.Author author = new Testimonial.Author();
            identityMap.put(reservation, author);
            // Each readString pairs with the writeString at the same position in write.
            author.authorName = parcel.readString();
            author.userLocation = parcel.readString();
            author.designation = parcel.readString();
            author.message = parcel.readString();
            author.authorPic = parcel.readString();
            identityMap.put(identity, author);
            return author;
        }
    }
}
