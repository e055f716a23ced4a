/*
 * Carries a Testimonial.Review through an Android Parcel as an integer key followed by six strings
 * and one float. writeToParcel and the CREATOR each begin a fresh IdentityCollection. Within a
 * pass, a Review already written is sent again as its key only, and on reading that key the
 * instance built earlier is returned.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Testimonial$Review$$Parcelable
    implements Parcelable, ParcelWrapper<Testimonial.Review>
{
    private Testimonial.Review review$$0;
    public static final Parcelable.Creator<Testimonial$Review$$Parcelable> CREATOR = new Parcelable.Creator() {
        public Testimonial$Review$$Parcelable createFromParcel(Parcel parcel)
        {
            return new Testimonial$Review$$Parcelable(Testimonial$Review$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public Testimonial$Review$$Parcelable[] newArray(int size)
        {
            return new Testimonial$Review$$Parcelable[size];
        }

    };

    public Testimonial$Review$$Parcelable(Testimonial.Review review)
    {
        review$$0 = review;
    }

    public int describeContents()
    {
        return 0;
    }

    public Testimonial.Review getParcel()
    {
        return review$$0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(review$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(Testimonial.Review review, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // -1 marks a Review not yet seen in this pass; any other value is its earlier key and
        // stands in for the whole record.
        int existing = identityMap.getKey(review);
        if(existing != -1)
        {
            parcel.writeInt(existing);
        } else
        {
            // The float rating sits between strings, so read must call readFloat at exactly the
            // third field or the values that follow are misaligned.
            parcel.writeInt(identityMap.put(review));
            parcel.writeString(review.createdAt);
            parcel.writeString(review.author);
            parcel.writeFloat(review.rating);
            parcel.writeString(review.userLocation);
            parcel.writeString(review.title);
            parcel.writeString(review.authorPic);
            parcel.writeString(review.testimonialBody);
        }
    }

    public static Testimonial.Review read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity))
        {
            if(identityMap.isReserved(identity))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (Testimonial.Review)identityMap.get(identity);
            }
        } else
        {
            // The new Review is registered under the reservation before its fields are filled, so
            // a lookup of the same key during the read returns it.
            int reservation = identityMap.reserve();
            Testimonial.Review review = new Testimonial.Review();
            identityMap.put(reservation, review);
            // Reading overwrites every field the Review constructor set, including the
            // empty-string defaults.
            review.createdAt = parcel.readString();
            review.author = parcel.readString();
            review.rating = parcel.readFloat();
            review.userLocation = parcel.readString();
            review.title = parcel.readString();
            review.authorPic = parcel.readString();
            review.testimonialBody = parcel.readString();
            identityMap.put(identity, review);
            return review;
        }
    }
}
