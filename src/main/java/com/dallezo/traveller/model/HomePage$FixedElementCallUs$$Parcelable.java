package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.dde;
import unnamed.ddg;
import unnamed.ddh;

/**
 * Wire form is an id, then section name, contact and order for a first occurrence.
 */
public class HomePage$FixedElementCallUs$$Parcelable
    implements Parcelable, ddg<HomePage.FixedElementCallUs>
{


  public static final Parcelable.Creator<HomePage$FixedElementCallUs$$Parcelable> CREATOR = new Parcelable.Creator<HomePage$FixedElementCallUs$$Parcelable>()
  {


    public HomePage$FixedElementCallUs$$Parcelable createFromParcel(Parcel parcel)
    {
      return new HomePage$FixedElementCallUs$$Parcelable(HomePage$FixedElementCallUs$$Parcelable.read(parcel, new dde()));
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
    write(fixedElementCallUs, parcel, flags, new dde());
  }


  public static void write(HomePage.FixedElementCallUs fixedElementCallUs, Parcel parcel, int flags, dde identityMap)
  {
    // An element already written with this map is stored as its id alone.
    int existingId = identityMap.b(fixedElementCallUs);
    if (existingId != -1) {
      parcel.writeInt(existingId);
    } else {
      parcel.writeInt(identityMap.a(fixedElementCallUs));
      parcel.writeString(fixedElementCallUs.sectionName);
      parcel.writeString(fixedElementCallUs.contact);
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


  public static HomePage.FixedElementCallUs read(Parcel parcel, dde identityMap)
  {
    int id = parcel.readInt();
    HomePage.FixedElementCallUs fixedElementCallUs;
    if (identityMap.a(id)) {
      if (identityMap.b(id)) {
        throw new ddh("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
        fixedElementCallUs = (HomePage.FixedElementCallUs) identityMap.c(id);
      }
    } else {
      int reservation = identityMap.a();
      fixedElementCallUs = new HomePage.FixedElementCallUs();
      identityMap.a(reservation, fixedElementCallUs);
      // These three reads must keep the write order: section name, contact, order.
      fixedElementCallUs.sectionName = parcel.readString();
      fixedElementCallUs.contact = parcel.readString();
      fixedElementCallUs.order = parcel.readInt();
      identityMap.a(id, fixedElementCallUs);
    }
    return fixedElementCallUs;
  }


}
