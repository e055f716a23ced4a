/*
 * Carries a DestinationHotels through an Android Parcel, writing its base URL and hotel list and
 * rebuilding them in the same order. The static write and read form a pair: each instance goes
 * first as an int identity from an IdentityCollection, and an instance already seen in that
 * collection is written or read as that int alone, so shared objects come back shared. Hotels go
 * through DestinationHotels$DestinationHotel$$Parcelable with the same collection, so read must
 * consume values in exactly the order write emitted them.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class DestinationHotels$$Parcelable
    implements Parcelable, ParcelWrapper<DestinationHotels> {
  private DestinationHotels destinationHotels;

  public static final Parcelable.Creator<DestinationHotels$$Parcelable> CREATOR = new Parcelable.Creator<DestinationHotels$$Parcelable>() {


    @Override
    public DestinationHotels$$Parcelable createFromParcel(Parcel parcel) {
      // A new IdentityCollection per top-level parcel keeps identities scoped to that one parcel.
      return new DestinationHotels$$Parcelable(DestinationHotels$$Parcelable.read(parcel, new IdentityCollection()));
    }

    @Override
    public DestinationHotels$$Parcelable[] newArray(int size) {
      return new DestinationHotels$$Parcelable[size];
    }
  };

  public DestinationHotels$$Parcelable(DestinationHotels destinationHotels) {
    this.destinationHotels = destinationHotels;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    DestinationHotels$$Parcelable.write(destinationHotels, parcel, flags, new IdentityCollection());
  }

  public static void write(DestinationHotels destinationHotels, Parcel parcel, int flags, IdentityCollection identityMap) {
    // An instance already written is stored only as its identity.
    int identity = identityMap.getKey(destinationHotels);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      // put assigns the next identity and returns it; it is written before any field so read can
      // register the instance under the same int.
      parcel.writeInt(identityMap.put(destinationHotels));

      parcel.writeString(destinationHotels.baseUrl);
      if (destinationHotels.hotels == null) {
        // -1 marks a null list, unlike an empty list which writes 0; read turns any negative size
        // back into null.
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(destinationHotels.hotels.size());
        for (DestinationHotels.DestinationHotel destinationHotel : destinationHotels.hotels) {
          DestinationHotels$DestinationHotel$$Parcelable.write(destinationHotel, parcel, flags, identityMap);
        }
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public DestinationHotels getParcel() {
    return destinationHotels;
  }

  public static DestinationHotels read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    // A known identity means write emitted only that int, so no fields follow and the instance
    // built earlier from this parcel is returned.
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (DestinationHotels) identityMap.get(identity);
    }
    DestinationHotels destinationHotels = new DestinationHotels();
    // A key is reserved before the nested hotels are read. A back-reference to an identity that is
    // still reserved throws the ParcelerRuntimeException above.
    int key = identityMap.reserve();
    identityMap.put(key, destinationHotels);
    destinationHotels.baseUrl = parcel.readString();
    ArrayList<DestinationHotels.DestinationHotel> list;
    int size = parcel.readInt();
    if (size < 0) {
      list = null;
    } else {
      list = new ArrayList<DestinationHotels.DestinationHotel>(size);
      for (int i = 0;i < size; i++) {
        list.add(DestinationHotels$DestinationHotel$$Parcelable.read(parcel, identityMap));
      }
    }
    destinationHotels.hotels = list;
    // Registers the finished object under the identity from the parcel, so a later bare int with
    // that value resolves to it.
    identityMap.put(identity, destinationHotels);
    return destinationHotels;
  }
}
