/*
 * Moves a Package.Hotel through a Parcel, including its two string lists and its TripAdvisorData.
 * The TripAdvisorData goes through TripAdvisorData$$Parcelable with the shared IdentityCollection.
 * The Package wrapper calls write and read for each element of a package's hotels list, and the
 * value order here must match read exactly. tripAdvisorData and formatedFacilityCount have no JSON
 * mapping but are still carried, so values set after parsing, such as the count from
 * onCountChanged, survive.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class Package$Hotel$$Parcelable implements Parcelable, ParcelWrapper<Package.Hotel> {
  private Package.Hotel hotel;

  public static final Parcelable.Creator<Package$Hotel$$Parcelable> CREATOR = new Creator<Package$Hotel$$Parcelable>() {


    @Override
    public Package$Hotel$$Parcelable createFromParcel(Parcel parcel) {
      return new Package$Hotel$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public Package$Hotel$$Parcelable[] newArray(int i) {
      return new Package$Hotel$$Parcelable[i];
    }
  };

  public Package$Hotel$$Parcelable(Package.Hotel hotel) {
    this.hotel = hotel;

  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(hotel, parcel, flags, new IdentityCollection());
  }

  public static void write(Package.Hotel hotel, Parcel parcel, int flags, IdentityCollection identityCollection) {
    int key = identityCollection.getKey(hotel);
    if(key != -1) {
      parcel.writeInt(key);
    } else {
      parcel.writeInt(identityCollection.put(hotel));
      parcel.writeString(hotel.overview);
      // tripAdvId comes right after overview here, and read takes it in the same position.
      parcel.writeInt(hotel.tripAdvId);
      parcel.writeString(hotel.address);
      // A null facilityList writes -1, which read turns back into null. facilityList has no
      // initializer in Hotel, so a new hotel takes this path until it is set.
      if(hotel.facilityList == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(hotel.facilityList.size());
        Iterator iterator = hotel.facilityList.iterator();

        while(iterator.hasNext()) {
          String string = (String)iterator.next();
          parcel.writeString(string);
        }
      }

      // This may still be the initial -1 if onCountChanged has not run; it is copied as it is.
      parcel.writeInt(hotel.formatedFacilityCount);
      parcel.writeString(hotel.name);
      parcel.writeInt(hotel.rating);
      parcel.writeString(hotel.header);
      parcel.writeString(hotel.facilities);
      if(hotel.pictures == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(hotel.pictures.size());
        Iterator iterator = hotel.pictures.iterator();

        while(iterator.hasNext()) {
          String string = (String)iterator.next();
          parcel.writeString(string);
        }
      }

      // Written last, so read must also take it last, after pictures.
      TripAdvisorData$$Parcelable.write(hotel.tripAdvisorData, parcel, flags, identityCollection);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public Package.Hotel getParcel() {
    return hotel;
  }

  /**
   * A reserved but unfinished key raises ParcelerRuntimeException. The hotel is registered before its
   * fields are read, then stored again under the parcel key.
   */
  public static Package.Hotel read(Parcel parcel, IdentityCollection identityCollection) {
    Package.Hotel hotel;
    int i = parcel.readInt();
    if(identityCollection.containsKey(i)) {
      if(identityCollection.isReserved(i)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }

      hotel = (Package.Hotel)identityCollection.get(i);
    } else {
      int token = identityCollection.reserve();

      hotel = new Package.Hotel();

      identityCollection.put(token, hotel);
      hotel.overview = parcel.readString();
      hotel.tripAdvId = parcel.readInt();
      hotel.address = parcel.readString();
      int len0 = parcel.readInt();
      // A negative length restores null. Otherwise, for example, len0 = 3 reads three strings into
      // a list presized to 3.
      ArrayList<String> facilityList = len0 < 0?null : new ArrayList<>(len0);

      for(int j = 0; j < len0; ++j) {
        facilityList.add(parcel.readString());
      }

      hotel.facilityList = facilityList;
      hotel.formatedFacilityCount = parcel.readInt();
      hotel.name = parcel.readString();
      hotel.rating = parcel.readInt();
      hotel.header = parcel.readString();
      hotel.facilities = parcel.readString();
      int len2 = parcel.readInt();
      // Same encoding as facilityList: -1 gives null, and any other length gives a list of exactly
      // that many strings.
      ArrayList<String> pictures = len2 < 0?null: new ArrayList<>(len2);

      for(int j = 0; j < len2; ++j) {
        pictures.add(parcel.readString());
      }

      hotel.pictures = pictures;
      // The nested read shares the collection, so TripAdvisorData shared between hotels comes back
      // as one instance.
      hotel.tripAdvisorData = TripAdvisorData$$Parcelable.read(parcel, identityCollection);
      identityCollection.put(i, hotel);
    }
    return hotel;
  }
}
