/*
 * Writes a FixedElementCallUs into a Parcel and reads it back, sharing the caller's
 * IdentityCollection so an instance already written in the same pass is emitted only as its id. A
 * record is the id, sectionName, contact and order. read must consume them in that same order, or
 * every later field of the enclosing HomePage would be read from the wrong position.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class HomePage$FixedElementCallUs$$Parcelable
    implements Parcelable, ParcelWrapper<HomePage.FixedElementCallUs>
{


  /**
   * A fresh identity map per top-level read keeps ids local to one parcel.
   */
  public static final Parcelable.Creator<HomePage$FixedElementCallUs$$Parcelable> CREATOR = new Parcelable.Creator<HomePage$FixedElementCallUs$$Parcelable>()
  {


    public HomePage$FixedElementCallUs$$Parcelable createFromParcel(Parcel parcel)
    {
      return new HomePage$FixedElementCallUs$$Parcelable(HomePage$FixedElementCallUs$$Parcelable.read(parcel, new IdentityCollection()));
    }


    public HomePage$FixedElementCallUs$$Parcelable[] newArray(int size)
    {
      return new HomePage$FixedElementCallUs$$Parcelable[size];
    }


  }
  ;
  private HomePage.FixedElementCallUs fixedElementCallUs;


  public HomePage$FixedElementCallUs$$Parcelable(HomePage.FixedElementCallUs fixedElementCallUs)
  {
    this.fixedElementCallUs = fixedElementCallUs;
  }


  public void writeToParcel(Parcel parcel, int flags)
  {
    write(fixedElementCallUs, parcel, flags, new IdentityCollection());
  }


  /**
   * Called first among the page's fields by HomePage$$Parcelable, so its record sits right after
   * the page's own id.
   */
  public static void write(HomePage.FixedElementCallUs fixedElementCallUs, Parcel parcel, int flags, IdentityCollection identityMap)
  {
    int existingId = identityMap.getKey(fixedElementCallUs);
    // getKey returning -1 means this is the first visit in the pass; otherwise only the stored id
    // is written.
    if (existingId != -1) {
      parcel.writeInt(existingId);
    } else {
      parcel.writeInt(identityMap.put(fixedElementCallUs));
      parcel.writeString(fixedElementCallUs.sectionName);
      parcel.writeString(fixedElementCallUs.contact);
      // order comes after both strings, and read takes it back at the same point.
      parcel.writeInt(fixedElementCallUs.order);
    }
  }


  public int describeContents()
  {
    return 0;
  }


  public HomePage.FixedElementCallUs getParcel()
  {
    return fixedElementCallUs;
  }


  /**
   * For a known id this returns the earlier instance without reading any fields.
   */
  public static HomePage.FixedElementCallUs read(Parcel parcel, IdentityCollection identityMap)
  {
    int id = parcel.readInt();
    HomePage.FixedElementCallUs fixedElementCallUs;
    if (identityMap.containsKey(id)) {
      // A reserved id with no finished instance cannot be resolved, so reading stops with
      // ParcelerRuntimeException.
      if (identityMap.isReserved(id)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
        fixedElementCallUs = (HomePage.FixedElementCallUs) identityMap.get(id);
      }
    } else {
      // Registering before reading keeps this reader in step with the identity handling of the
      // other section readers.
      int reservation = identityMap.reserve();
      fixedElementCallUs = new HomePage.FixedElementCallUs();
      identityMap.put(reservation, fixedElementCallUs);
      fixedElementCallUs.sectionName = parcel.readString();
      fixedElementCallUs.contact = parcel.readString();
      fixedElementCallUs.order = parcel.readInt();
      // Registers the finished instance under the writer's id.
      identityMap.put(id, fixedElementCallUs);
    }
    return fixedElementCallUs;
  }


}
