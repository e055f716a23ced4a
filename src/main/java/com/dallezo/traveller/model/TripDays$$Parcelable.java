/*
 * Wraps a TripDays so it can cross an Android Parcel. Its fields go out and come back in a fixed
 * order: the start date, then the trip day list (a count followed by each TripDay through
 * TripDay$$Parcelable), then the quote id. Both write and read pass one IdentityCollection through
 * the whole object graph. An object already seen is written only as its integer key and is read
 * back as that same instance. read must take values in exactly the order write put them.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class TripDays$$Parcelable
    implements Parcelable, ParcelWrapper<TripDays>
{

    private TripDays tripDays;
    /**
     * Android looks up this field to rebuild the wrapper. Each createFromParcel starts a new
     * identity registry, so instances are shared only within one parcel.
     */
    public static final Parcelable.Creator<TripDays$$Parcelable> CREATOR = new Parcelable.Creator<TripDays$$Parcelable>() {


        @Override
        public TripDays$$Parcelable createFromParcel(Parcel parcel$$0)
        {
            return new TripDays$$Parcelable(TripDays$$Parcelable.read(parcel$$0, new IdentityCollection()));
        }

        @Override
        public TripDays$$Parcelable[] newArray(int size)
        {
            return new TripDays$$Parcelable[size];
        }

    }
;

    public TripDays$$Parcelable(TripDays tripDays$$2)
    {
        tripDays = tripDays$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags)
    {
        write(tripDays, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(TripDays tripDays$$1, Parcel parcel$$0, int flags, IdentityCollection identityRegistry$$0)
    {
        // getKey returns -1 for an object not yet registered. Any other value means the object was
        // already written in this parcel, so only its key goes out.
        int i$$1 = identityRegistry$$0.getKey(tripDays$$1);
        if(i$$1 != -1)
        {

            parcel$$0.writeInt(i$$1);

        } else

        {

            // put registers the object and returns its new key. read uses this key to tell a new
            // object from a back-reference.
            parcel$$0.writeInt(identityRegistry$$0.put(tripDays$$1));
            parcel$$0.writeString(tripDays$$1.itineraryStartDate);
            if(tripDays$$1.tripDays == null)
            {

                // -1 marks a null list, unlike an empty list, which writes 0. read turns any
                // negative count back into null.
                parcel$$0.writeInt(-1);

            } else

            {

                parcel$$0.writeInt(tripDays$$1.tripDays.size());
                Iterator iterator$$1=tripDays$$1.tripDays.iterator();
                while(iterator$$1.hasNext()) 
                {
                    TripDay tripDay$$1 = (TripDay)iterator$$1.next();
                    TripDay$$Parcelable.write(tripDay$$1, parcel$$0, flags, identityRegistry$$0);
                }

            }

            parcel$$0.writeInt(tripDays$$1.quoteID);

        }

    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public TripDays getParcel()
    {
        return tripDays;
    }

    public static TripDays read(Parcel parcel$$0, IdentityCollection identityRegistry$$0)
    {
        TripDays tripDays$$3;

        int key$$0=parcel$$0.readInt();

        // A key already in the registry is a back-reference to an object read earlier in this
        // parcel.
        if(identityRegistry$$0.containsKey(key$$0))


        {


            // A key that is reserved but still has no finished object means the object refers back
            // to itself while its fields are still being read.
            if(identityRegistry$$0.isReserved(key$$0))
            {


                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");

            }

            tripDays$$3 = (TripDays)identityRegistry$$0.get(key$$0);

        } else

        {


            // The new instance is registered under a reserved id before its fields are read. A
            // nested TripDay that points back to it then gets this same object instead of
            // recursing.
            int id$$0=identityRegistry$$0.reserve();
            tripDays$$3 = new TripDays();
            identityRegistry$$0.put(id$$0, tripDays$$3);
            tripDays$$3.itineraryStartDate = parcel$$0.readString();
            int ilist$$0=parcel$$0.readInt();

            ArrayList<TripDay> list$$2;


            if(ilist$$0<0)
            {


                list$$2=null;

            } else

            {


                list$$2=new ArrayList<TripDay>(ilist$$0);

                // The post-decrement runs the body exactly as many times as the count that was
                // written, so a count of 3 reads three TripDays.
                while(ilist$$0-->0) 
                {
                    TripDay obj$$0 = TripDay$$Parcelable.read(parcel$$0, identityRegistry$$0);
                    list$$2.add(obj$$0);
                }

            }

            tripDays$$3.tripDays = list$$2;
            tripDays$$3.quoteID = parcel$$0.readInt();
            // Registers the finished object under the key read from the parcel, so later
            // back-references to that key return this instance.
            identityRegistry$$0.put(key$$0, tripDays$$3);

        }

        return tripDays$$3;
    }


}
