/*
 * Writes a Hotel.List to an Android Parcel as an int identity, a size and then each Hotel, and
 * reads it back. Every Hotel goes through Hotel$$Parcelable with the same IdentityCollection, so
 * hotels or images shared across entries are stored once and restored as shared instances.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Hotel$List$$Parcelable implements Parcelable, ParcelWrapper<Hotel.List> {
  private Hotel.List hotels;
  public static final Parcelable.Creator<Hotel$List$$Parcelable> CREATOR = new Parcelable.Creator<Hotel$List$$Parcelable>() {
    @Override
    public Hotel$List$$Parcelable createFromParcel(Parcel parcel) {
      return new Hotel$List$$Parcelable(Hotel$List$$Parcelable.read(parcel, new IdentityCollection()));
    }

    @Override
    public Hotel$List$$Parcelable[] newArray(int size) {
      return new Hotel$List$$Parcelable[size];
    }
  };

  public Hotel$List$$Parcelable(Hotel.List list) {
    hotels = list;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Each standalone write starts numbering identities from an empty table.
    write(hotels, parcel, flags, new IdentityCollection());
  }

  public static void write(Hotel.List list, Parcel parcel, int flags, IdentityCollection identities) {
    int identity = identities.getKey(list);
    // an instance already written is referenced by its identity only
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identities.put(list));
      // There is no -1 null marker for the list as there is for hotel images. The size is followed
      // by exactly that many hotels.
      parcel.writeInt(list.size());
      for (Hotel hotel : list) {
        Hotel$$Parcelable.write(hotel, parcel, flags, identities);
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public Hotel.List getParcel() {
    return hotels;
  }

  public static Hotel.List read(Parcel parcel, IdentityCollection identities) {
    Hotel.List list;
    int identity = parcel.readInt();
    if (identities.containsKey(identity)) {
      if (identities.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      list = (Hotel.List) identities.get(identity);
    } else {
      int key = identities.reserve();
      list = new Hotel.List();
      identities.put(key, list);
      // Unlike the single-object wrappers, the list is registered under its written identity
      // before any element is read.
      identities.put(identity, list);
      // The size is read once and counted down, so 3 reads three hotels, and 0 or a negative size
      // leaves the list empty.
      for (int size = parcel.readInt(); size > 0; size--) {
        list.add(Hotel$$Parcelable.read(parcel, identities));
      }
    }
    return list;
  }
}
