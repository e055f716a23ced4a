/*
 * Writes a HotelImage to an Android Parcel and reads it back as an int identity followed by two
 * strings. Hotel$$Parcelable calls the static write and read for each image with its shared
 * IdentityCollection, and CREATOR and writeToParcel handle an image parcelled alone with a fresh
 * one.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class HotelImage$$Parcelable implements Parcelable, ParcelWrapper<HotelImage> {
  private HotelImage hotelImage;
  public static final Parcelable.Creator<HotelImage$$Parcelable> CREATOR = new Parcelable.Creator<HotelImage$$Parcelable>() {
    @Override
    public HotelImage$$Parcelable createFromParcel(Parcel parcel) {
      return new HotelImage$$Parcelable(HotelImage$$Parcelable.read(parcel, new IdentityCollection()));
    }

    @Override
    public HotelImage$$Parcelable[] newArray(int size) {
      return new HotelImage$$Parcelable[size];
    }
  };

  public HotelImage$$Parcelable(HotelImage image) {
    hotelImage = image;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(hotelImage, parcel, flags, new IdentityCollection());
  }

  public static void write(HotelImage image, Parcel parcel, int flags, IdentityCollection identities) {
    // getKey gives -1 for an image not yet written in this pass. A known image is written as its
    // identity alone.
    int identity = identities.getKey(image);
    // an instance already written is referenced by its identity only
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identities.put(image));
      // caption comes first, then lImageUrl, and read must keep this order.
      parcel.writeString(image.caption);
      parcel.writeString(image.lImageUrl);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public HotelImage getParcel() {
    return hotelImage;
  }

  public static HotelImage read(Parcel parcel, IdentityCollection identities) {
    HotelImage image;
    int identity = parcel.readInt();
    // A repeated identity returns the instance already built, and one still reserved throws
    // because that image is not yet complete.
    if (identities.containsKey(identity)) {
      if (identities.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      image = (HotelImage) identities.get(identity);
    } else {
      // The empty image is held under a reserved key while its strings are read, then put under
      // the written identity.
      int key = identities.reserve();
      image = new HotelImage();
      identities.put(key, image);
      image.caption = parcel.readString();
      image.lImageUrl = parcel.readString();
      identities.put(identity, image);
    }
    return image;
  }
}
