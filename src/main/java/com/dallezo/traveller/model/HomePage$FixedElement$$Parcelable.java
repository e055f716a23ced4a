/*
 * Writes a FixedElement into a Parcel and reads it back, using the caller's IdentityCollection so
 * an instance already written in the same pass becomes just its id. A record is the id,
 * sectionName and order, and read takes them in that order.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class HomePage$FixedElement$$Parcelable
    implements Parcelable, ParcelWrapper<HomePage.FixedElement>
{


  /**
   * Each top-level read uses a new identity map, so ids only match within one parcel.
   */
  public static final Parcelable.Creator<HomePage$FixedElement$$Parcelable> CREATOR = new Parcelable.Creator<HomePage$FixedElement$$Parcelable>()
  {


    public HomePage$FixedElement$$Parcelable createFromParcel(Parcel parcel)
    {
      return new HomePage$FixedElement$$Parcelable(HomePage$FixedElement$$Parcelable.read(parcel, new IdentityCollection()));
    }


    public HomePage$FixedElement$$Parcelable[] newArray(int size)
    {
      return new HomePage$FixedElement$$Parcelable[size];
    }


  }
  ;
  private HomePage.FixedElement fixedElement;


  public HomePage$FixedElement$$Parcelable(HomePage.FixedElement fixedElement)
  {
    this.fixedElement = fixedElement;
  }


  public void writeToParcel(Parcel parcel, int flags)
  {
    write(fixedElement, parcel, flags, new IdentityCollection());
  }


  /**
   * The identity map is shared with the rest of the tree when called from HomePage$$Parcelable, so
   * ids stay unique across the page.
   */
  public static void write(HomePage.FixedElement fixedElement, Parcel parcel, int flags, IdentityCollection identityMap)
  {
    int existingId = identityMap.getKey(fixedElement);
    // An instance seen before in this pass is written as its id alone, and neither field follows.
    if (existingId != -1) {
      parcel.writeInt(existingId);
    } else {
      parcel.writeInt(identityMap.put(fixedElement));
      parcel.writeString(fixedElement.sectionName);
      // order is an int, so it always has a value; no null marker is needed.
      parcel.writeInt(fixedElement.order);
    }
  }


  public int describeContents()
  {
    return 0;
  }


  public HomePage.FixedElement getParcel()
  {
    return fixedElement;
  }


  /**
   * A known id returns the earlier instance and reads nothing more.
   */
  public static HomePage.FixedElement read(Parcel parcel, IdentityCollection identityMap)
  {
    int id = parcel.readInt();
    HomePage.FixedElement fixedElement;
    if (identityMap.containsKey(id)) {
      // A reserved id with no instance cannot be completed, so reading fails here.
      if (identityMap.isReserved(id)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
        fixedElement = (HomePage.FixedElement) identityMap.get(id);
      }
    } else {
      // The instance is registered before its fields are read, matching the other section readers.
      int reservation = identityMap.reserve();
      fixedElement = new HomePage.FixedElement();
      identityMap.put(reservation, fixedElement);
      fixedElement.sectionName = parcel.readString();
      fixedElement.order = parcel.readInt();
      // Stores the finished element under the id the writer emitted.
      identityMap.put(id, fixedElement);
    }
    return fixedElement;
  }


}
