/*
 * Moves a Hotel into and out of an Android Parcel, with its HotelInfo and list of HotelImage
 * written through those types' wrapper classes. A single IdentityCollection is passed down through
 * one whole write or read. The layout is an int identity, then on first appearance the HotelInfo,
 * the city name, and a list size followed by that many images.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Hotel$$Parcelable implements Parcelable, ParcelWrapper<Hotel> {
  private Hotel hotel;
  public static final Parcelable.Creator<Hotel$$Parcelable> CREATOR = new Parcelable.Creator<Hotel$$Parcelable>() {
    @Override
    public Hotel$$Parcelable createFromParcel(Parcel parcel) {
      // A fresh identity table per unparcel keeps identities from one parcel out of another.
      return new Hotel$$Parcelable(Hotel$$Parcelable.read(parcel, new IdentityCollection()));
    }

    @Override
    public Hotel$$Parcelable[] newArray(int size) {
      return new Hotel$$Parcelable[size];
    }
  };

  public Hotel$$Parcelable(Hotel value) {
    hotel = value;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(hotel, parcel, flags, new IdentityCollection());
  }

  public static void write(Hotel value, Parcel parcel, int flags, IdentityCollection identities) {
    int identity = identities.getKey(value);
    // an instance already written is referenced by its identity only
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identities.put(value));
      // The nested HotelInfo comes first, then cityName, then the images. read follows this same
      // order.
      HotelInfo$$Parcelable.write(value.hotelInfo, parcel, flags, identities);
      parcel.writeString(value.cityName);
      // a size of -1 marks a null list
      if (value.hotelImages == null) {
        parcel.writeInt(-1);
      } else {
        // For example, two images write 2 and then each image. An empty list writes 0 with nothing
        // after it, which read turns back into an empty list, not null.
        parcel.writeInt(value.hotelImages.size());
        for (HotelImage hotelImage : value.hotelImages) {
          // Each image goes through the shared identities, so the same HotelImage listed twice is
          // written in full only once.
          HotelImage$$Parcelable.write(hotelImage, parcel, flags, identities);
        }
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public Hotel getParcel() {
    return hotel;
  }

  public static Hotel read(Parcel parcel, IdentityCollection identities) {
    Hotel value;
    int identity = parcel.readInt();
    if (identities.containsKey(identity)) {
      if (identities.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      value = (Hotel) identities.get(identity);
    } else {
      // The Hotel is registered under a reserved key while its nested parts are read, then under
      // the written identity at the end.
      int key = identities.reserve();
      value = new Hotel();
      identities.put(key, value);
      value.hotelInfo = HotelInfo$$Parcelable.read(parcel, identities);
      value.cityName = parcel.readString();
      int imageCount = parcel.readInt();
      ArrayList<HotelImage> images;
      // A negative count, written as -1, sets the field to null and replaces the empty list the
      // field starts with.
      if (imageCount < 0) {
        images = null;
      } else {
        // A count of zero still creates an empty list, keeping an empty list and a null list
        // distinct after the round trip.
        images = new ArrayList<HotelImage>(imageCount);
        for (int i = 0; i < imageCount; i++) {
          images.add(HotelImage$$Parcelable.read(parcel, identities));
        }
      }
      value.hotelImages = images;
      identities.put(identity, value);
    }
    return value;
  }
}
