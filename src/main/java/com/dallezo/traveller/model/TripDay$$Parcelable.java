/*
 * Parcels a TripDay. write emits an identity key, then the city list, then the day number,
 * collapse flag, two calculated sizes and description. The city list is a count followed by each
 * ParsedCity through ParsedCity$$Parcelable. read consumes the same sequence to rebuild the
 * object. The IdentityCollection is also passed on to the ParsedCity calls, so key numbering spans
 * the whole parcel.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.ParcelWrapper;
import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;

public class TripDay$$Parcelable implements Parcelable, ParcelWrapper<TripDay> {
    private TripDay tripDay;
    public static final Parcelable.Creator<TripDay$$Parcelable> CREATOR = new Parcelable.Creator<TripDay$$Parcelable>() {
        public TripDay$$Parcelable createFromParcel(Parcel parcel) {
            // A fresh IdentityCollection is used for each standalone unparcel.
            return new TripDay$$Parcelable(TripDay$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public TripDay$$Parcelable[] newArray(int size) {
            return new TripDay$$Parcelable[size];
        }
    };

    public TripDay$$Parcelable(TripDay tripDay) {
        this.tripDay = tripDay;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A per-parcel identity map, also passed to every nested ParsedCity write.
        TripDay$$Parcelable.write(this.tripDay, parcel, flags, new IdentityCollection());
    }

    public static void write(TripDay tripDay, Parcel parcel, int flags, IdentityCollection identityMap) {
        int key = identityMap.getKey(tripDay);
        if (key != -1) {
            // Already written: only its key is stored
            parcel.writeInt(key);
        } else {
            // put assigns the key for this first visit. The key comes before the fields so read
            // can register the object.
            parcel.writeInt(identityMap.put(tripDay));
            // A count of -1 marks a null list and 0 an empty one; read restores null or an empty
            // ArrayList accordingly.
            if (tripDay.parsedCities == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(tripDay.parsedCities.size());
                Iterator iterator = tripDay.parsedCities.iterator();
                while (iterator.hasNext()) {
                    ParsedCity parsedCity = (ParsedCity) iterator.next();
                    ParsedCity$$Parcelable.write(parsedCity, parcel, flags, identityMap);
                }
            }
            // The order dayOfItinerary, isCollapsed, maxLinesCalculated, heightCalculated,
            // description must match read. maxLinesCalculated precedes heightCalculated in both
            // methods.
            parcel.writeInt(tripDay.dayOfItinerary);
            // Stored as 1 or 0; read maps only 1 back to true.
            parcel.writeInt(tripDay.isCollapsed ? 1 : 0);
            parcel.writeInt(tripDay.maxLinesCalculated);
            parcel.writeInt(tripDay.heightCalculated);
            parcel.writeString(tripDay.description);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public TripDay getParcel() {
        return this.tripDay;
    }

    public static TripDay read(Parcel parcel, IdentityCollection identityMap) {
        TripDay tripDay;
        int key = parcel.readInt();
        if (identityMap.containsKey(key)) {
            if (identityMap.isReserved(key)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            // A known key returns the earlier instance, because write put no fields after a
            // repeated key.
            tripDay = (TripDay) identityMap.get(key);
        } else {
            // Registered under a reserved key before the cities are read. A pending key met again
            // raises ParcelerRuntimeException.
            int reservedKey = identityMap.reserve();
            tripDay = new TripDay();
            identityMap.put(reservedKey, tripDay);
            int count = parcel.readInt();
            ArrayList<ParsedCity> list;
            // For example, a day with three cities reads 3 and then three ParsedCity records,
            // while -1 sets parsedCities to null over its default empty list.
            if (count < 0) {
                list = null;
            } else {
                list = new ArrayList<ParsedCity>(count);
                for (int i = 0; i < count; i++) {
                    ParsedCity parsedCity = ParsedCity$$Parcelable.read(parcel, identityMap);
                    list.add(parsedCity);
                }
            }
            tripDay.parsedCities = list;
            tripDay.dayOfItinerary = parcel.readInt();
            tripDay.isCollapsed = parcel.readInt() == 1;
            tripDay.maxLinesCalculated = parcel.readInt();
            tripDay.heightCalculated = parcel.readInt();
            tripDay.description = parcel.readString();
            // Stored under the parcel's key after all fields are read, so later key-only
            // references return this instance.
            identityMap.put(key, tripDay);
        }
        return tripDay;
    }
}
