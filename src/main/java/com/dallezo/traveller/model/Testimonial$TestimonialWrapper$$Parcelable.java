/*
 * Carries a Testimonial.TestimonialWrapper through an Android Parcel: a key, then the testimonial
 * list as a size followed by the records, then totalEntries. The static write and read pass their
 * IdentityCollection down to Testimonial$$Parcelable, and through it to the Author code. Any
 * object repeated across the list is therefore written once and restored as a shared instance.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Testimonial$TestimonialWrapper$$Parcelable
    implements Parcelable, ParcelWrapper<Testimonial.TestimonialWrapper>
{
    private Testimonial.TestimonialWrapper testimonialWrapper$$0;
    public static final android.os.Parcelable.Creator<Testimonial$TestimonialWrapper$$Parcelable> CREATOR = new Parcelable.Creator() {
        public Testimonial$TestimonialWrapper$$Parcelable createFromParcel(Parcel parcel)
        {
            return new Testimonial$TestimonialWrapper$$Parcelable(Testimonial$TestimonialWrapper$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public Testimonial$TestimonialWrapper$$Parcelable[] newArray(int size)
        {
            return new Testimonial$TestimonialWrapper$$Parcelable[size];
        }

    };

    public Testimonial$TestimonialWrapper$$Parcelable(Testimonial.TestimonialWrapper wrapper)
    {
        testimonialWrapper$$0 = wrapper;
    }

    public int describeContents()
    {
        return 0;
    }

    public Testimonial.TestimonialWrapper getParcel()
    {
        return testimonialWrapper$$0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(testimonialWrapper$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(Testimonial.TestimonialWrapper wrapper, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        int existing = identityMap.getKey(wrapper);
        if(existing != -1)
        {
            parcel.writeInt(existing);
        } else
        {
            parcel.writeInt(identityMap.put(wrapper));
            // A null list is written as size -1, which read turns back into null; an empty list is
            // written as 0 and comes back as an empty ArrayList, so the two cases stay distinct.
            if(wrapper.testimonial == null)
            {
                parcel.writeInt(-1);
            } else
            {
                // The size is written first so read knows how many records to consume. For two
                // testimonials the output is 2, then the first record, then the second.
                parcel.writeInt(wrapper.testimonial.size());
                Testimonial testimonial;
                // The for header's update clause writes each testimonial after the body has
                // fetched it with next, so the records appear in iterator order.
                for(Iterator iterator = wrapper.testimonial.iterator(); iterator.hasNext(); Testimonial$$Parcelable.write(testimonial, parcel, flags, identityMap))
                    testimonial = (Testimonial)iterator.next();

            }
            // totalEntries comes after the list, so read can reach it only after consuming every
            // list record.
            parcel.writeInt(wrapper.totalEntries);
        }
    }

    public static Testimonial.TestimonialWrapper read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity))
        {
            if(identityMap.isReserved(identity))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (Testimonial.TestimonialWrapper)identityMap.get(identity);
            }
        } else
        {
            int reservation = identityMap.reserve();
            Testimonial.TestimonialWrapper wrapper = new Testimonial.TestimonialWrapper();
            identityMap.put(reservation, wrapper);
            int size = parcel.readInt();
            ArrayList list;
            // Any negative size, not only -1, yields a null list.
            if(size < 0)
            {
                list = null;
            } else
            {
                // The list is presized to the count read from the parcel; each loop pass consumes
                // one full Testimonial record or one back-reference key.
                list = new ArrayList(size);
                int index = 0;
                while(index < size) 
                {
                    // The shared identityMap lets a testimonial written earlier in the pass come
                    // back as the same object.
                    list.add(Testimonial$$Parcelable.read(parcel, identityMap));
                    index++;
                }
            }
            wrapper.testimonial = list;
            // This read must come last, after the list records, to match the write order.
            wrapper.totalEntries = parcel.readInt();
            identityMap.put(identity, wrapper);
            return wrapper;
        }
    }
}
