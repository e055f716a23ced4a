/*
 * Moves one DestinationHotels.DestinationHotel through an Android Parcel, either alone through
 * CREATOR and writeToParcel or nested inside DestinationHotels$$Parcelable with a shared
 * IdentityCollection. write emits an identity int, then the scalar fields, the image list as a
 * count plus strings, pictures, and last the TripAdvisorData through its own wrapper; read
 * consumes them in that same order. An instance repeated within one collection is written in full
 * once and afterwards as its identity only. A change to field order or types has to be made
 * identically in write and read, or every later value is read from the wrong position.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class DestinationHotels$DestinationHotel$$Parcelable
    implements Parcelable, ParcelWrapper<DestinationHotels.DestinationHotel> {
  private DestinationHotels.DestinationHotel destinationHotel;

  public static final Parcelable.Creator<DestinationHotels$DestinationHotel$$Parcelable> CREATOR = new Parcelable.Creator<DestinationHotels$DestinationHotel$$Parcelable>() {


    @Override
    public DestinationHotels$DestinationHotel$$Parcelable createFromParcel(Parcel parcel) {
      return new DestinationHotels$DestinationHotel$$Parcelable(DestinationHotels$DestinationHotel$$Parcelable.read(parcel, new IdentityCollection()));
    }

    @Override
    public DestinationHotels$DestinationHotel$$Parcelable[] newArray(int size) {
      return new DestinationHotels$DestinationHotel$$Parcelable[size];
    }
  };

  public DestinationHotels$DestinationHotel$$Parcelable(DestinationHotels.DestinationHotel destinationHotel) {
    this.destinationHotel = destinationHotel;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    DestinationHotels$DestinationHotel$$Parcelable.write(destinationHotel, parcel, flags, new IdentityCollection());
  }

  public static void write(DestinationHotels.DestinationHotel destinationHotel, Parcel parcel, int flags, IdentityCollection identityMap) {
    // An instance already written is stored only as its identity.
    int identity = identityMap.getKey(destinationHotel);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(destinationHotel));

      parcel.writeString(destinationHotel.img);
      parcel.writeString(destinationHotel.address);
      parcel.writeString(destinationHotel.cityName);
      // Ints sit between strings here; read mirrors this exact sequence of img, address, cityName,
      // tripAdvisorId, name, cityId, category.
      parcel.writeInt(destinationHotel.tripAdvisorId);
      parcel.writeString(destinationHotel.name);
      parcel.writeInt(destinationHotel.cityId);
      parcel.writeString(destinationHotel.category);
      // The raw imageList field is written, not getImageList, so a hotel whose pictures were never
      // split keeps them in pictures, which is written after the list.
      if (destinationHotel.imageList == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(destinationHotel.imageList.size());
        for (String string : destinationHotel.imageList) {
          parcel.writeString(string);
        }
      }
      parcel.writeString(destinationHotel.pictures);
      // Passing the same identityMap lets a TripAdvisorData shared by several hotels be written
      // once and read back as one object.
      TripAdvisorData$$Parcelable.write(destinationHotel.tripAdvisorData, parcel, flags, identityMap);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public DestinationHotels.DestinationHotel getParcel() {
    return destinationHotel;
  }

  public static DestinationHotels.DestinationHotel read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (DestinationHotels.DestinationHotel) identityMap.get(identity);
    }
    DestinationHotels.DestinationHotel destinationHotel = new DestinationHotels.DestinationHotel();
    // Reserved while the fields are read. A nested reference back to this hotel before it is
    // finished throws ParcelerRuntimeException.
    int key = identityMap.reserve();
    identityMap.put(key, destinationHotel);
    destinationHotel.img = parcel.readString();
    destinationHotel.address = parcel.readString();
    destinationHotel.cityName = parcel.readString();
    destinationHotel.tripAdvisorId = parcel.readInt();
    destinationHotel.name = parcel.readString();
    destinationHotel.cityId = parcel.readInt();
    destinationHotel.category = parcel.readString();
    ArrayList<String> list;
    int size = parcel.readInt();
    // A -1 written for a null list gives null here and 0 gives an empty list, replacing the list
    // set by the field initializer.
    if (size < 0) {
      list = null;
    } else {
      list = new ArrayList<String>(size);
      for (int i = 0;i < size; i++) {
        list.add(parcel.readString());
      }
    }
    destinationHotel.imageList = list;
    destinationHotel.pictures = parcel.readString();
    destinationHotel.tripAdvisorData = TripAdvisorData$$Parcelable.read(parcel, identityMap);
    // Registers the hotel under its parcel identity so later bare references in this parcel
    // resolve to it.
    identityMap.put(identity, destinationHotel);
    return destinationHotel;
  }
}
