/*
 * Writes a DestinationGroupTwo into a Parcel and reads it back, sharing the caller's
 * IdentityCollection so an instance seen earlier in the same pass is written only as its id. A
 * record is the id and then four strings: sectionName, ctaDeeplink, bg and subtitle. The
 * destinations list, title and order follow. The list is a count plus Destination records, or -1
 * for null. read mirrors write field by field, so adding or moving a field means changing both in
 * the same place.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class HomePage$DestinationGroupTwo$$Parcelable
    implements Parcelable, ParcelWrapper<HomePage.DestinationGroupTwo>
{


  /**
   * Each top-level read begins with an empty identity map, so ids resolve only within that parcel.
   */
  public static final Parcelable.Creator<HomePage$DestinationGroupTwo$$Parcelable> CREATOR = new Parcelable.Creator<HomePage$DestinationGroupTwo$$Parcelable>()
  {


    public HomePage$DestinationGroupTwo$$Parcelable createFromParcel(Parcel parcel)
    {
      return new HomePage$DestinationGroupTwo$$Parcelable(HomePage$DestinationGroupTwo$$Parcelable.read(parcel, new IdentityCollection()));
    }


    public HomePage$DestinationGroupTwo$$Parcelable[] newArray(int size)
    {
      return new HomePage$DestinationGroupTwo$$Parcelable[size];
    }


  }
  ;
  private HomePage.DestinationGroupTwo destinationGroupTwo;


  public HomePage$DestinationGroupTwo$$Parcelable(HomePage.DestinationGroupTwo destinationGroupTwo)
  {
    this.destinationGroupTwo = destinationGroupTwo;
  }


  public void writeToParcel(Parcel parcel, int flags)
  {
    write(destinationGroupTwo, parcel, flags, new IdentityCollection());
  }


  /**
   * Takes the identity map from the caller, so when a whole page is written, Destination objects
   * shared with other groups are written once and referenced by id afterwards.
   */
  public static void write(HomePage.DestinationGroupTwo destinationGroupTwo, Parcel parcel, int flags, IdentityCollection identityMap)
  {
    // -1 from getKey means the group has not been written yet in this pass; otherwise only its id
    // is emitted.
    int existingId = identityMap.getKey(destinationGroupTwo);
    if (existingId != -1) {
      parcel.writeInt(existingId);
    } else {
      parcel.writeInt(identityMap.put(destinationGroupTwo));
      parcel.writeString(destinationGroupTwo.sectionName);
      parcel.writeString(destinationGroupTwo.ctaDeeplink);
      parcel.writeString(destinationGroupTwo.bg);
      parcel.writeString(destinationGroupTwo.subtitle);
      // A null list writes -1; a list of 4 writes 4 followed by four Destination records.
      if (destinationGroupTwo.destinations == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(destinationGroupTwo.destinations.size());
        for (Destination destination : destinationGroupTwo.destinations) {
          Destination$$Parcelable.write(destination, parcel, flags, identityMap);
        }
      }
      // title and order follow the destination records; the reader expects them only after the
      // whole list.
      parcel.writeString(destinationGroupTwo.title);
      parcel.writeInt(destinationGroupTwo.order);
    }
  }


  public int describeContents()
  {
    return 0;
  }


  public HomePage.DestinationGroupTwo getParcel()
  {
    return destinationGroupTwo;
  }


  /**
   * Returns the instance already rebuilt for a known id without consuming more of the parcel;
   * otherwise it reads a new group.
   */
  public static HomePage.DestinationGroupTwo read(Parcel parcel, IdentityCollection identityMap)
  {
    int id = parcel.readInt();
    HomePage.DestinationGroupTwo destinationGroupTwo;
    if (identityMap.containsKey(id)) {
      // An id reserved but not yet filled cannot be resolved, so reading stops with an exception.
      if (identityMap.isReserved(id)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
        destinationGroupTwo = (HomePage.DestinationGroupTwo) identityMap.get(id);
      }
    } else {
      // Registering the empty group first lets nested Destination reads that point back to it get
      // this same object.
      int reservation = identityMap.reserve();
      destinationGroupTwo = new HomePage.DestinationGroupTwo();
      identityMap.put(reservation, destinationGroupTwo);
      destinationGroupTwo.sectionName = parcel.readString();
      destinationGroupTwo.ctaDeeplink = parcel.readString();
      destinationGroupTwo.bg = parcel.readString();
      destinationGroupTwo.subtitle = parcel.readString();
      int destinationCount = parcel.readInt();
      ArrayList<Destination> destinations;
      // A negative count yields null, overriding the empty list the constructor created.
      if (destinationCount < 0) {
        destinations = null;
      } else {
        destinations = new ArrayList<Destination>(destinationCount);
        for (int i = 0; i < destinationCount; i++) {
          destinations.add(Destination$$Parcelable.read(parcel, identityMap));
        }
      }
      destinationGroupTwo.destinations = destinations;
      destinationGroupTwo.title = parcel.readString();
      destinationGroupTwo.order = parcel.readInt();
      // Records the finished group under the writer's id for later references.
      identityMap.put(id, destinationGroupTwo);
    }
    return destinationGroupTwo;
  }


}
