/*
 * Serializes a Destinations holder, whose content is a list of Destination objects, into an
 * Android Parcel and restores it. write emits the holder's identity key, then a count, then each
 * element through Destination$$Parcelable with a shared IdentityCollection; read reverses that
 * sequence. A null list is encoded as count -1 and comes back as null. An empty list is encoded as
 * 0 and comes back as an empty ArrayList, so the two cases stay distinct.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class Destination$Destinations$$Parcelable
    implements Parcelable, ParcelWrapper<com.dallezo.traveller.model.Destination.Destinations>
{

  private com.dallezo.traveller.model.Destination.Destinations destinations;

  public Destination$Destinations$$Parcelable(com.dallezo.traveller.model.Destination.Destinations destinations) {
    this.destinations = destinations;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(destinations, parcel, flags, new IdentityCollection());
  }

  public static void write(com.dallezo.traveller.model.Destination.Destinations destinations, Parcel parcel, int flags, IdentityCollection parcelRegistry) {
    int identity = parcelRegistry.getKey(destinations);
    // Any key other than -1 means this holder was already written in this parcel, so only that key
    // is emitted.
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(parcelRegistry.put(destinations));
      if (destinations.destinations == null) {
        // -1 marks a null list; a real list never has a negative size, so read can tell the two
        // apart.
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(destinations.destinations.size());
        for (com.dallezo.traveller.model.Destination destinations$collectionItem : destinations.destinations) {
          // Elements share the registry. If the same Destination object sits in the list twice,
          // for example at positions 0 and 2, the second entry is only its key, and read returns
          // the same object for both slots.
          com.dallezo.traveller.model.Destination$$Parcelable.write(destinations$collectionItem, parcel, flags, parcelRegistry);
        }
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.dallezo.traveller.model.Destination.Destinations getParcel() {
    return destinations;
  }

  public static final Parcelable.Creator<com.dallezo.traveller.model.Destination$Destinations$$Parcelable> CREATOR = new Parcelable.Creator<Destination$Destinations$$Parcelable>() {
    @Override
    public Destination$Destinations$$Parcelable createFromParcel(Parcel parcel) {
      return new Destination$Destinations$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public Destination$Destinations$$Parcelable[] newArray(int size) {
      return new Destination$Destinations$$Parcelable[size];
    }
  };

  public static com.dallezo.traveller.model.Destination.Destinations read(Parcel parcel, IdentityCollection parcelRegistry) {
    com.dallezo.traveller.model.Destination.Destinations destinations;
    int identity = parcel.readInt();
    if (parcelRegistry.containsKey(identity)) {
      if (parcelRegistry.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
        destinations = (com.dallezo.traveller.model.Destination.Destinations)parcelRegistry.get(identity);
      }
    } else {
      // The holder is registered before its list is read, so an element that refers back to it
      // finds this instance.
      int key = parcelRegistry.reserve();
      destinations = new com.dallezo.traveller.model.Destination.Destinations();
      parcelRegistry.put(key, destinations);
      int destinations$destinationsSize = parcel.readInt();
      ArrayList<com.dallezo.traveller.model.Destination> destinations$$destinationsCopy;
      // Any negative count, not only -1, yields a null list.
      if (destinations$destinationsSize < 0) {
        destinations$$destinationsCopy = null;
      } else {
        // Pre-sizes the list to the count; for example, 3 gives capacity 3, followed by three
        // element reads.
        destinations$$destinationsCopy = new ArrayList<com.dallezo.traveller.model.Destination>(destinations$destinationsSize);
        for (int i = 0; i < destinations$destinationsSize; i++) {
          destinations$$destinationsCopy.add(com.dallezo.traveller.model.Destination$$Parcelable.read(parcel, parcelRegistry));
        }
      }
      // Replaces the empty list the field initializer created with the one read from the parcel,
      // which may be null.
      destinations.destinations = destinations$$destinationsCopy;
      parcelRegistry.put(identity, destinations);
    }
    return destinations;
  }

}
