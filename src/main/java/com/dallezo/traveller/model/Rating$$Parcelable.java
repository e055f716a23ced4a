/*
 * Moves a Rating through an Android Parcel as a Parcelable wrapper. write emits an identity int,
 * followed by rateableType and then rating, but only for a first-seen instance. read consumes the
 * identity and the two fields in that same order, and reuses an instance already rebuilt under
 * that identity.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Rating$$Parcelable
    implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.Rating>
{

  private com.dallezo.traveller.model.Rating rating;

  public Rating$$Parcelable(com.dallezo.traveller.model.Rating rating) {
    this.rating = rating;
  }

  public void writeToParcel(android.os.Parcel parcel, int flags) {
    // A fresh IdentityCollection for each top-level write means identities start over for each
    // parcel.
    write(rating, parcel, flags, new IdentityCollection());
  }

  public static void write(com.dallezo.traveller.model.Rating rating, android.os.Parcel parcel, int flags, IdentityCollection parcelIdentity) {
    // an instance already written is referenced by its identity only
    int identity = parcelIdentity.getKey(rating);
    if (identity != -1) {
      parcel .writeInt(identity);
    } else {
      identity = parcelIdentity.put(rating);
      parcel .writeInt(identity);
      parcel .writeString(rating.rateableType);
      parcel .writeFloat(rating.rating);
    }
  }

  public int describeContents() {
    return 0;
  }

  public com.dallezo.traveller.model.Rating getParcel() {
    return rating;
  }

  public static final Creator<com.dallezo.traveller.model.Rating$$Parcelable> CREATOR = new Creator<com.dallezo.traveller.model.Rating$$Parcelable>() {
    @Override
    public com.dallezo.traveller.model.Rating$$Parcelable createFromParcel(final android.os.Parcel parcel) {
      // Each parcel is read with a new IdentityCollection, so identities resolve only within this parcel.
      return new com.dallezo.traveller.model.Rating$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public com.dallezo.traveller.model.Rating$$Parcelable[] newArray(final int size) {
      return new Rating$$Parcelable[size];
    }
  };

  /**
   * Reads the identity first. A known, finished identity returns the shared instance, and a
   * reserved one aborts with ParcelerRuntimeException. An unknown identity is reserved and filled
   * with a new empty Rating, which is then read field by field.
   */
  public static com.dallezo.traveller.model.Rating read(android.os.Parcel parcel, IdentityCollection parcelIdentity) {
    int identity = parcel.readInt();
    com.dallezo.traveller.model.Rating rating;
    if (parcelIdentity.containsKey(identity)) {
      if (parcelIdentity.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      rating = (com.dallezo.traveller.model.Rating)parcelIdentity.get(identity);
    } else {
      int realIdentity = parcelIdentity.reserve();
      rating  = new com.dallezo.traveller.model.Rating();
      // Registering the instance before reading its fields lets nested references find it.
      parcelIdentity.put(realIdentity, rating);
      rating .rateableType = parcel .readString();
      // This float read must line up with the writeFloat in write; changing the order in either
      // method misreads the parcel.
      rating .rating = parcel.readFloat();
      // Stores the instance under the identity from the parcel so later references resolve to it.
      parcelIdentity.put(identity, rating);
    }
    return rating;
  }

}
