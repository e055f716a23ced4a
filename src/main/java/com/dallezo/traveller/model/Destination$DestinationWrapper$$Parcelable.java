/*
 * Puts a DestinationWrapper into an Android Parcel and takes it back out. It writes the wrapper's
 * own identity key, then passes its single destination field to Destination$$Parcelable with the
 * same IdentityCollection. Because that registry is shared, a Destination referenced both here and
 * elsewhere in the same parcel is written in full only once. read has to mirror write: key first,
 * then the nested Destination record.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class Destination$DestinationWrapper$$Parcelable
    implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.Destination.DestinationWrapper>
{

  private com.dallezo.traveller.model.Destination.DestinationWrapper destinationWrapper;

  public Destination$DestinationWrapper$$Parcelable(com.dallezo.traveller.model.Destination.DestinationWrapper destinationWrapper) {
    this.destinationWrapper = destinationWrapper;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // A new registry for each top-level call keeps keys local to this parcel.
    write(destinationWrapper, parcel, flags, new IdentityCollection());
  }

  public static void write(com.dallezo.traveller.model.Destination.DestinationWrapper destinationWrapper, Parcel parcel, int flags, IdentityCollection parcelRegistry) {
    int identity = parcelRegistry.getKey(destinationWrapper);
    // -1 from getKey means the wrapper is new; otherwise only its earlier key is written.
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(parcelRegistry.put(destinationWrapper));
      // The nested Destination follows the same rule: a full record if it is new to the registry,
      // only its key if it was already written.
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
      return new Destination$DestinationWrapper$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public Destination$DestinationWrapper$$Parcelable[] newArray(int size) {
      return new Destination$DestinationWrapper$$Parcelable[size];
    }
  };

  public static com.dallezo.traveller.model.Destination.DestinationWrapper read(Parcel parcel, IdentityCollection parcelRegistry) {
    com.dallezo.traveller.model.Destination.DestinationWrapper destinationWrapper;
    int identity = parcel.readInt();
    if (parcelRegistry.containsKey(identity)) {
      // Reaching a key that is still reserved means the wrapper is being read inside its own
      // construction, which cannot finish, so it throws.
      if (parcelRegistry.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
        destinationWrapper = (com.dallezo.traveller.model.Destination.DestinationWrapper)parcelRegistry.get(identity);
      }
    } else {
      int key = parcelRegistry.reserve();
      destinationWrapper = new com.dallezo.traveller.model.Destination.DestinationWrapper();
      // Registering the empty wrapper before reading its Destination lets any back-reference
      // inside that record resolve to this object.
      parcelRegistry.put(key, destinationWrapper);
      destinationWrapper.destination = com.dallezo.traveller.model.Destination$$Parcelable.read(parcel, parcelRegistry);
      // Also stores the completed wrapper under the key taken from the parcel.
      parcelRegistry.put(identity, destinationWrapper);
    }
    return destinationWrapper;
  }

}
