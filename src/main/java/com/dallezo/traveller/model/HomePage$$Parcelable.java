/*
 * Writes a HomePage and every section it holds into an Android Parcel and rebuilds it. Parceler's
 * IdentityCollection ensures an object reached twice in one pass is written once and afterwards
 * only referenced by its id. writeToParcel and CREATOR.createFromParcel each start a fresh
 * IdentityCollection and hand it to the static write and read. Those methods pass it down to each
 * section type's own write and read, so ids stay consistent across the whole tree. A record is an
 * int id followed by the fields in one fixed order, and read must consume them in exactly the
 * order write produced them.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class HomePage$$Parcelable
    implements Parcelable, ParcelWrapper<HomePage>
{


  /**
   * Lets Android rebuild the wrapper from a parcel; each call reads with its own empty identity
   * map, so ids only match within that one parcel.
   */
  public static final Parcelable.Creator<HomePage$$Parcelable> CREATOR = new Parcelable.Creator<HomePage$$Parcelable>()
  {


    public HomePage$$Parcelable createFromParcel(Parcel parcel)
    {
      return new HomePage$$Parcelable(HomePage$$Parcelable.read(parcel, new IdentityCollection()));
    }


    public HomePage$$Parcelable[] newArray(int size)
    {
      return new HomePage$$Parcelable[size];
    }


  }
  ;
  /**
   * The wrapped page; getParcel hands back this same reference.
   */
  private HomePage homePage;


  public HomePage$$Parcelable(HomePage homePage)
  {
    this.homePage = homePage;
  }


  public void writeToParcel(Parcel parcel, int flags)
  {
    write(homePage, parcel, flags, new IdentityCollection());
  }


  /**
   * Writes the page's id, then, only the first time this map sees the instance, its fields in the
   * order fixedElementCallUs, search, destinationGroupTwo, categoryList, fixedElement,
   * destinationGroupOne; read depends on that order.
   */
  public static void write(HomePage homePage, Parcel parcel, int flags, IdentityCollection identityMap)
  {
    // getKey yields -1 for an instance not yet written in this pass; any other value means only
    // that id is emitted, so a repeated instance costs one int.
    int existingId = identityMap.getKey(homePage);
    if (existingId != -1) {
      parcel.writeInt(existingId);
    } else {
      parcel.writeInt(identityMap.put(homePage));
      HomePage$FixedElementCallUs$$Parcelable.write(homePage.fixedElementCallUs, parcel, flags, identityMap);
      HomePage$Search$$Parcelable.write(homePage.search, parcel, flags, identityMap);
      // A null list is marked by -1, and a list of 3 groups by 3 followed by three group records;
      // read turns any negative count back into null.
      if (homePage.destinationGroupTwo == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(homePage.destinationGroupTwo.size());
        for (HomePage.DestinationGroupTwo destinationGroupTwo : homePage.destinationGroupTwo) {
          HomePage$DestinationGroupTwo$$Parcelable.write(destinationGroupTwo, parcel, flags, identityMap);
        }
      }
      HomePage$CategoryList$$Parcelable.write(homePage.categoryList, parcel, flags, identityMap);
      HomePage$FixedElement$$Parcelable.write(homePage.fixedElement, parcel, flags, identityMap);
      if (homePage.destinationGroupOne == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(homePage.destinationGroupOne.size());
        for (HomePage.DestinationGroupOne destinationGroupOne : homePage.destinationGroupOne) {
          HomePage$DestinationGroupOne$$Parcelable.write(destinationGroupOne, parcel, flags, identityMap);
        }
      }
    }
  }


  public int describeContents()
  {
    return 0;
  }


  public HomePage getParcel()
  {
    return homePage;
  }


  /**
   * Reads the id first; an id already rebuilt in this pass returns that instance without consuming
   * any more of the parcel.
   */
  public static HomePage read(Parcel parcel, IdentityCollection identityMap)
  {
    int id = parcel.readInt();
    HomePage homePage;
    if (identityMap.containsKey(id)) {
      // An id that is reserved but holds no instance yet cannot be resolved, so reading stops with
      // an exception.
      if (identityMap.isReserved(id)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
        homePage = (HomePage) identityMap.get(id);
      }
    } else {
      // The new instance is registered under the reservation before its fields are read, so a
      // nested reference back to it resolves to this object instead of starting another read.
      int reservation = identityMap.reserve();
      homePage = new HomePage();
      identityMap.put(reservation, homePage);
      homePage.fixedElementCallUs = HomePage$FixedElementCallUs$$Parcelable.read(parcel, identityMap);
      homePage.search = HomePage$Search$$Parcelable.read(parcel, identityMap);
      int groupTwoCount = parcel.readInt();
      ArrayList<HomePage.DestinationGroupTwo> groupTwoList;
      // A negative count restores null, replacing the empty list the constructor set, so a null
      // list comes back as null.
      if (groupTwoCount < 0) {
        groupTwoList = null;
      } else {
        groupTwoList = new ArrayList<HomePage.DestinationGroupTwo>(groupTwoCount);
        for (int i = 0; i < groupTwoCount; i++) {
          groupTwoList.add(HomePage$DestinationGroupTwo$$Parcelable.read(parcel, identityMap));
        }
      }
      homePage.destinationGroupTwo = groupTwoList;
      homePage.categoryList = HomePage$CategoryList$$Parcelable.read(parcel, identityMap);
      homePage.fixedElement = HomePage$FixedElement$$Parcelable.read(parcel, identityMap);
      int groupOneCount = parcel.readInt();
      ArrayList<HomePage.DestinationGroupOne> groupOneList;
      if (groupOneCount < 0) {
        groupOneList = null;
      } else {
        groupOneList = new ArrayList<HomePage.DestinationGroupOne>(groupOneCount);
        for (int i = 0; i < groupOneCount; i++) {
          groupOneList.add(HomePage$DestinationGroupOne$$Parcelable.read(parcel, identityMap));
        }
      }
      homePage.destinationGroupOne = groupOneList;
      // Registers the finished page under the id the writer emitted, so later records carrying
      // that id return this instance.
      identityMap.put(id, homePage);
    }
    return homePage;
  }


}
