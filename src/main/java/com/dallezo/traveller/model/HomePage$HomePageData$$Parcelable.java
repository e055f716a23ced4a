/*
 * Writes a HomePageData into a Parcel and reads it back, wrapping a whole HomePage between its two
 * name strings. A record is the id, variationName, the nested HomePage record and experimentName,
 * in that order. The same IdentityCollection is passed into HomePage$$Parcelable, so every object
 * in the page shares one id space.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class HomePage$HomePageData$$Parcelable
    implements Parcelable, ParcelWrapper<HomePage.HomePageData>
{


  /**
   * Reads with a fresh identity map, so a parcel written from this wrapper rebuilds the full page
   * tree in one pass.
   */
  public static final Parcelable.Creator<HomePage$HomePageData$$Parcelable> CREATOR = new Parcelable.Creator<HomePage$HomePageData$$Parcelable>()
  {


    public HomePage$HomePageData$$Parcelable createFromParcel(Parcel parcel)
    {
      return new HomePage$HomePageData$$Parcelable(HomePage$HomePageData$$Parcelable.read(parcel, new IdentityCollection()));
    }


    public HomePage$HomePageData$$Parcelable[] newArray(int size)
    {
      return new HomePage$HomePageData$$Parcelable[size];
    }


  }
  ;
  private HomePage.HomePageData homePageData;


  public HomePage$HomePageData$$Parcelable(HomePage.HomePageData homePageData)
  {
    this.homePageData = homePageData;
  }


  public void writeToParcel(Parcel parcel, int flags)
  {
    write(homePageData, parcel, flags, new IdentityCollection());
  }


  /**
   * Field order on the wire is variationName, data, experimentName, not the order the fields are
   * declared in; read relies on this sequence.
   */
  public static void write(HomePage.HomePageData homePageData, Parcel parcel, int flags, IdentityCollection identityMap)
  {
    int existingId = identityMap.getKey(homePageData);
    // A repeated instance is written as its id alone.
    if (existingId != -1) {
      parcel.writeInt(existingId);
    } else {
      parcel.writeInt(identityMap.put(homePageData));
      parcel.writeString(homePageData.variationName);
      // The whole page tree is written here, between the two strings, so experimentName lands
      // after every page section.
      HomePage$$Parcelable.write(homePageData.data, parcel, flags, identityMap);
      parcel.writeString(homePageData.experimentName);
    }
  }


  public int describeContents()
  {
    return 0;
  }


  public HomePage.HomePageData getParcel()
  {
    return homePageData;
  }


  /**
   * A known id returns the earlier instance without reading its strings or page.
   */
  public static HomePage.HomePageData read(Parcel parcel, IdentityCollection identityMap)
  {
    int id = parcel.readInt();
    HomePage.HomePageData homePageData;
    if (identityMap.containsKey(id)) {
      // A reserved id with no instance yet cannot be completed, so reading fails.
      if (identityMap.isReserved(id)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
        homePageData = (HomePage.HomePageData) identityMap.get(id);
      }
    } else {
      // Registered before the nested page is read, so any reference back to this wrapper resolves
      // to it.
      int reservation = identityMap.reserve();
      homePageData = new HomePage.HomePageData();
      identityMap.put(reservation, homePageData);
      homePageData.variationName = parcel.readString();
      // Reads the entire page tree before experimentName, matching the write order.
      homePageData.data = HomePage$$Parcelable.read(parcel, identityMap);
      homePageData.experimentName = parcel.readString();
      identityMap.put(id, homePageData);
    }
    return homePageData;
  }


}
