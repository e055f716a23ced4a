/*
 * Writes a DestinationGroupOne into a Parcel and reads it back, sharing the caller's
 * IdentityCollection so repeated instances are written once and then referenced by id. A record is
 * the id, sectionName, ctaText, ctaDeeplink, the destinations list, title and order. The list is a
 * count plus Destination records, or -1 for null. For a group with 2 destinations the sequence is
 * id, three strings, 2, two Destination records, title, order. read consumes exactly that
 * sequence.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class HomePage$DestinationGroupOne$$Parcelable
    implements Parcelable, ParcelWrapper<HomePage.DestinationGroupOne>
{


  /**
   * Starts a new identity map per top-level read, so ids from one parcel never resolve against
   * another.
   */
  public static final Parcelable.Creator<HomePage$DestinationGroupOne$$Parcelable> CREATOR = new Parcelable.Creator<HomePage$DestinationGroupOne$$Parcelable>()
  {


    public HomePage$DestinationGroupOne$$Parcelable createFromParcel(Parcel parcel)
    {
      return new HomePage$DestinationGroupOne$$Parcelable(HomePage$DestinationGroupOne$$Parcelable.read(parcel, new IdentityCollection()));
    }


    public HomePage$DestinationGroupOne$$Parcelable[] newArray(int size)
    {
      return new HomePage$DestinationGroupOne$$Parcelable[size];
    }


  }
  ;
  private HomePage.DestinationGroupOne destinationGroupOne;


  public HomePage$DestinationGroupOne$$Parcelable(HomePage.DestinationGroupOne destinationGroupOne)
  {
    this.destinationGroupOne = destinationGroupOne;
  }


  public void writeToParcel(Parcel parcel, int flags)
  {
    write(destinationGroupOne, parcel, flags, new IdentityCollection());
  }


  /**
   * When called from HomePage$$Parcelable the identity map is shared with the rest of the page, so
   * a Destination also present in another group is written once and referenced by id after that.
   */
  public static void write(HomePage.DestinationGroupOne destinationGroupOne, Parcel parcel, int flags, IdentityCollection identityMap)
  {
    int existingId = identityMap.getKey(destinationGroupOne);
    // A known instance is written as its id alone and none of its fields follow.
    if (existingId != -1) {
      parcel.writeInt(existingId);
    } else {
      parcel.writeInt(identityMap.put(destinationGroupOne));
      parcel.writeString(destinationGroupOne.sectionName);
      parcel.writeString(destinationGroupOne.ctaText);
      parcel.writeString(destinationGroupOne.ctaDeeplink);
      // -1 stands for a null list; 0 stands for an empty list with no records after it.
      if (destinationGroupOne.destinations == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(destinationGroupOne.destinations.size());
        for (Destination destination : destinationGroupOne.destinations) {
          Destination$$Parcelable.write(destination, parcel, flags, identityMap);
        }
      }
      // title and order come after the destination records, and read takes them back at the same
      // point.
      parcel.writeString(destinationGroupOne.title);
      parcel.writeInt(destinationGroupOne.order);
    }
  }


  public int describeContents()
  {
    return 0;
  }


  public HomePage.DestinationGroupOne getParcel()
  {
    return destinationGroupOne;
  }


  /**
   * Returns the instance already rebuilt for a known id without reading further; otherwise it
   * builds a new group from the next fields.
   */
  public static HomePage.DestinationGroupOne read(Parcel parcel, IdentityCollection identityMap)
  {
    int id = parcel.readInt();
    HomePage.DestinationGroupOne destinationGroupOne;
    if (identityMap.containsKey(id)) {
      // A reserved id with no instance yet cannot be resolved, so reading fails with
      // ParcelerRuntimeException.
      if (identityMap.isReserved(id)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
        destinationGroupOne = (HomePage.DestinationGroupOne) identityMap.get(id);
      }
    } else {
      // The group is registered before its Destination records are read, so a nested reference
      // back to it resolves to this instance.
      int reservation = identityMap.reserve();
      destinationGroupOne = new HomePage.DestinationGroupOne();
      identityMap.put(reservation, destinationGroupOne);
      destinationGroupOne.sectionName = parcel.readString();
      destinationGroupOne.ctaText = parcel.readString();
      destinationGroupOne.ctaDeeplink = parcel.readString();
      int destinationCount = parcel.readInt();
      ArrayList<Destination> destinations;
      // A negative count restores null rather than the constructor's empty list.
      if (destinationCount < 0) {
        destinations = null;
      } else {
        destinations = new ArrayList<Destination>(destinationCount);
        for (int i = 0; i < destinationCount; i++) {
          destinations.add(Destination$$Parcelable.read(parcel, identityMap));
        }
      }
      destinationGroupOne.destinations = destinations;
      destinationGroupOne.title = parcel.readString();
      destinationGroupOne.order = parcel.readInt();
      // Registers the finished group under the id the writer emitted.
      identityMap.put(id, destinationGroupOne);
    }
    return destinationGroupOne;
  }


}
