/*
 * Wraps a TripFeedback so it can cross an Android Parcel. write puts out an identity key and then
 * the nine feedback strings in a fixed order, and read takes them back in that same order. Adding,
 * removing or reordering a field means changing both methods together. The IdentityCollection
 * passed through both methods lets an instance that is already registered be written once and
 * afterwards referred to only by its key.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class TripFeedback$$Parcelable
    implements Parcelable, ParcelWrapper<TripFeedback>
{

    private TripFeedback tripFeedback;
    /**
     * Each createFromParcel builds a new IdentityCollection, so keys only match within a single
     * parcel.
     */
    public static final Parcelable.Creator<TripFeedback$$Parcelable> CREATOR = new Parcelable.Creator<TripFeedback$$Parcelable>() {


        @Override
        public TripFeedback$$Parcelable createFromParcel(Parcel parcel$$0)
        {
            return new TripFeedback$$Parcelable(TripFeedback$$Parcelable.read(parcel$$0, new IdentityCollection()));
        }

        @Override
        public TripFeedback$$Parcelable[] newArray(int size)
        {
            return new TripFeedback$$Parcelable[size];
        }

    }
;

    public TripFeedback$$Parcelable(TripFeedback tripFeedback$$2)
    {
        tripFeedback = tripFeedback$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags)
    {
        write(tripFeedback, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(TripFeedback tripFeedback$$1, Parcel parcel$$0, int flags, IdentityCollection identityRegistry$$0)
    {
        // -1 means this instance has not yet been written in this parcel. Any other key is written
        // alone as a back-reference.
        int i$$1 = identityRegistry$$0.getKey(tripFeedback$$1);
        if(i$$1 != -1)
        {

            parcel$$0.writeInt(i$$1);

        } else

        {

            parcel$$0.writeInt(identityRegistry$$0.put(tripFeedback$$1));
            // Parcel.writeString accepts null and readString returns it as null, so unanswered
            // fields come back as null.
            parcel$$0.writeString(tripFeedback$$1.testimonial);
            parcel$$0.writeString(tripFeedback$$1.cab);
            parcel$$0.writeString(tripFeedback$$1.quotesTime);
            parcel$$0.writeString(tripFeedback$$1.hotel);
            parcel$$0.writeString(tripFeedback$$1.agentService);
            parcel$$0.writeString(tripFeedback$$1.tripMemory);
            parcel$$0.writeString(tripFeedback$$1.ttRecommend);
            parcel$$0.writeString(tripFeedback$$1.paymentProcess);
            parcel$$0.writeString(tripFeedback$$1.quotesQuality);

        }

    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public TripFeedback getParcel()
    {
        return tripFeedback;
    }

    public static TripFeedback read(Parcel parcel$$0, IdentityCollection identityRegistry$$0)
    {
        TripFeedback tripFeedback$$3;

        int key$$0=parcel$$0.readInt();

        if(identityRegistry$$0.containsKey(key$$0))


        {


            // A reserved key with no finished object means the instance refers back to itself
            // while it is being built, so reading stops with an exception.
            if(identityRegistry$$0.isReserved(key$$0))
            {


                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");

            }

            tripFeedback$$3 = (TripFeedback)identityRegistry$$0.get(key$$0);

        } else

        {


            // The empty instance is registered before its strings are read. This follows the same
            // identity scheme as the other wrappers.
            int id$$0=identityRegistry$$0.reserve();
            tripFeedback$$3 = new TripFeedback();
            identityRegistry$$0.put(id$$0, tripFeedback$$3);
            tripFeedback$$3.testimonial = parcel$$0.readString();
            tripFeedback$$3.cab = parcel$$0.readString();
            tripFeedback$$3.quotesTime = parcel$$0.readString();
            tripFeedback$$3.hotel = parcel$$0.readString();
            tripFeedback$$3.agentService = parcel$$0.readString();
            tripFeedback$$3.tripMemory = parcel$$0.readString();
            tripFeedback$$3.ttRecommend = parcel$$0.readString();
            tripFeedback$$3.paymentProcess = parcel$$0.readString();
            tripFeedback$$3.quotesQuality = parcel$$0.readString();
            // Registers the finished object under the key taken from the parcel, so later
            // back-references to that key return it.
            identityRegistry$$0.put(key$$0, tripFeedback$$3);

        }

        return tripFeedback$$3;
    }


}
