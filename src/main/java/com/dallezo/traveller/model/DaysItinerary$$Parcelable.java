/*
 * Parcels a DaysItinerary through the IdentityCollection id scheme: an id, then on first
 * occurrence the city list as a count plus PackageCity records, then the day number. read consumes
 * the same sequence, and cities shared with other parts of the tree come back as single instances
 * because the map is passed down.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DaysItinerary$$Parcelable
    implements Parcelable, ParcelWrapper<DaysItinerary>
{

  private DaysItinerary daysItinerary;

  public DaysItinerary$$Parcelable(DaysItinerary daysItinerary) {
    this.daysItinerary = daysItinerary;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(daysItinerary, parcel, flags, new IdentityCollection());
  }

  public static void write(DaysItinerary daysItinerary, Parcel parcel, int flags, IdentityCollection map) {
    // -1 means a first occurrence, so the full record follows; otherwise only the id.
    int existingId = map.getKey(daysItinerary);
    if ((existingId != -1)) {
      parcel.writeInt (existingId);
    } else {
      int newId = map.put(daysItinerary);
      parcel.writeInt (newId);
      // null cities write -1, an empty list writes 0 and nothing more, and three cities write 3
      // followed by three PackageCity records.
      if ((daysItinerary.cities == null)) {
        parcel.writeInt (-1);
      } else {
        parcel.writeInt (daysItinerary.cities.size());
        java.util.Iterator it = daysItinerary.cities.iterator();
        while (it.hasNext()) {
          com.dallezo.traveller.model.PackageCity packageCity = (com.dallezo.traveller.model.PackageCity) it.next();
          PackageCity$$Parcelable.write(packageCity, parcel, flags, map);
        }
      }
      // day follows the whole city list, so read reaches it only after every city.
      parcel.writeInt (daysItinerary.day);
    }
  }


  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public DaysItinerary getParcel() {
    return daysItinerary;
  }

  public static final Parcelable.Creator<DaysItinerary$$Parcelable> CREATOR = new Parcelable.Creator<DaysItinerary$$Parcelable>() {
    @Override
    public DaysItinerary$$Parcelable createFromParcel(Parcel parcel) {
      // Starts a fresh id map, matching writeToParcel.
      return new DaysItinerary$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public DaysItinerary$$Parcelable[] newArray(int size) {
      return new DaysItinerary$$Parcelable[size];
    }
  };

  public static DaysItinerary read(Parcel parcel, IdentityCollection map) {
    int id = parcel.readInt();
    DaysItinerary daysItinerary;
    // A known id returns the earlier instance unless its slot is only reserved, which signals a
    // reference loop.
    if (map.containsKey(id)) {
      if (map.isReserved(id)) {
        throw new ParcelerRuntimeException ("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      daysItinerary = (DaysItinerary) map.get(id);
    } else {
      int reservedId = map.reserve();
      daysItinerary = new DaysItinerary();
      map.put(reservedId, daysItinerary);
      java.util.ArrayList<com.dallezo.traveller.model.PackageCity> cities;
      int cityCount = parcel.readInt();
      // A negative count turns back into null, so null and empty survive the round trip as
      // distinct values.
      if ((cityCount < 0)) {
        cities = null;
      } else {
        // Presized to the count, with each city resolved through the shared map.
        cities = new java.util.ArrayList<com.dallezo.traveller.model.PackageCity>(cityCount);
        int cityIndex = 0;
        while (cityIndex < cityCount) {
          com.dallezo.traveller.model.PackageCity packageCity;
          packageCity = PackageCity$$Parcelable.read(parcel, map);
          cities.add(packageCity);
          cityIndex = cityIndex + 1;
        }
      }
      daysItinerary.cities = cities;
      daysItinerary.day = parcel.readInt();
      // Records the finished day under its parcel id.
      map.put(id, daysItinerary);
    }
    return daysItinerary;
  }

}
