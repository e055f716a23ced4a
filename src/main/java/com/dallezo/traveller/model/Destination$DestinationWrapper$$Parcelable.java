package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ParcelLoopException;
import unnamed.ParcelRegistry;
import unnamed.ParcelWrapper;

/**
 * Parcelable wrapper for DestinationWrapper; its only payload is the nested destination.
 */
public class Destination$DestinationWrapper$$Parcelable
    implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.Destination.DestinationWrapper>
{

  private com.dallezo.traveller.model.Destination.DestinationWrapper destinationWrapper;

  public Destination$DestinationWrapper$$Parcelable(com.dallezo.traveller.model.Destination.DestinationWrapper destinationWrapper) {
    this.destinationWrapper = destinationWrapper;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(destinationWrapper, parcel, flags, new ParcelRegistry());
  }

  public static void write(com.dallezo.traveller.model.Destination.DestinationWrapper destinationWrapper, Parcel parcel, int flags, ParcelRegistry parcelRegistry) {
    // A wrapper already written through this registry goes out as its index alone.
    int identity = parcelRegistry.indexOf(destinationWrapper);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(parcelRegistry.add(destinationWrapper));
      // Shares the registry, so a destination also reachable elsewhere in this parcel is written
      // once and restored as the same object.
      com.dallezo.traveller.model.Destination$$Parcelable.write(destinationWrapper.destination, parcel, flags, parcelRegistry);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.dallezo.traveller.model.Destination.DestinationWrapper getParcel() {
    return destinationWrapper;
  }

  public static final Parcelable.Creator<com.dallezo.traveller.model.Destination$DestinationWrapper$$Parcelable> CREATOR = new Parcelable.Creator<Destination$DestinationWrapper$$Parcelable>() {
    @Override
    public Destination$DestinationWrapper$$Parcelable createFromParcel(Parcel parcel) {
      // A fresh registry per top-level read; indexes are meaningful only inside one parcel.
      return new Destination$DestinationWrapper$$Parcelable(read(parcel, new ParcelRegistry()));
    }

    @Override
    public Destination$DestinationWrapper$$Parcelable[] newArray(int size) {
      return new Destination$DestinationWrapper$$Parcelable[size];
    }
  };

  public static com.dallezo.traveller.model.Destination.DestinationWrapper read(Parcel parcel, ParcelRegistry parcelRegistry) {
    com.dallezo.traveller.model.Destination.DestinationWrapper destinationWrapper;
    int identity = parcel.readInt();
    if (parcelRegistry.containsId(identity)) {
      if (parcelRegistry.isLoop(identity)) {
        throw new ParcelLoopException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
        destinationWrapper = (com.dallezo.traveller.model.Destination.DestinationWrapper)parcelRegistry.get(identity);
      }
    } else {
      int key = parcelRegistry.reserveId();
      destinationWrapper = new com.dallezo.traveller.model.Destination.DestinationWrapper();
      // The wrapper is registered before the nested read, so a destination referring back to it
      // resolves rather than failing.
      parcelRegistry.put(key, destinationWrapper);
      destinationWrapper.destination = com.dallezo.traveller.model.Destination$$Parcelable.read(parcel, parcelRegistry);
      // Registered under the written index for any later back-reference.
      parcelRegistry.put(identity, destinationWrapper);
    }
    return destinationWrapper;
  }

}
