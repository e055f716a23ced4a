/*
 * Writes a Search section into a Parcel and reads it back, using the caller's IdentityCollection
 * so an instance already written in the same pass is emitted only as its id. A record is the id,
 * six strings and the order int. The strings run sectionName, bg, gravity, style, title,
 * searchHint, which is not their declaration order. read must take them in exactly that sequence.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class HomePage$Search$$Parcelable
    implements Parcelable, ParcelWrapper<HomePage.Search>
{


  /**
   * Each top-level read starts a new identity map, so ids only resolve within that parcel.
   */
  public static final Parcelable.Creator<HomePage$Search$$Parcelable> CREATOR = new Parcelable.Creator<HomePage$Search$$Parcelable>()
  {


    public HomePage$Search$$Parcelable createFromParcel(Parcel parcel)
    {
      return new HomePage$Search$$Parcelable(HomePage$Search$$Parcelable.read(parcel, new IdentityCollection()));
    }


    public HomePage$Search$$Parcelable[] newArray(int size)
    {
      return new HomePage$Search$$Parcelable[size];
    }


  }
  ;
  private HomePage.Search search;


  public HomePage$Search$$Parcelable(HomePage.Search search)
  {
    this.search = search;
  }


  public void writeToParcel(Parcel parcel, int flags)
  {
    write(search, parcel, flags, new IdentityCollection());
  }


  /**
   * Called second among the page fields by HomePage$$Parcelable, right after the
   * FixedElementCallUs record.
   */
  public static void write(HomePage.Search search, Parcel parcel, int flags, IdentityCollection identityMap)
  {
    int existingId = identityMap.getKey(search);
    // Known instance: only its id is written.
    if (existingId != -1) {
      parcel.writeInt(existingId);
    } else {
      parcel.writeInt(identityMap.put(search));
      parcel.writeString(search.sectionName);
      parcel.writeString(search.bg);
      // gravity is written before style and title; swapping these lines without changing read
      // would mix up the three strings.
      parcel.writeString(search.gravity);
      parcel.writeString(search.style);
      parcel.writeString(search.title);
      parcel.writeString(search.searchHint);
      parcel.writeInt(search.order);
    }
  }


  public int describeContents()
  {
    return 0;
  }


  public HomePage.Search getParcel()
  {
    return search;
  }


  /**
   * A known id returns the existing instance and reads nothing more.
   */
  public static HomePage.Search read(Parcel parcel, IdentityCollection identityMap)
  {
    int id = parcel.readInt();
    HomePage.Search search;
    if (identityMap.containsKey(id)) {
      // A reserved id with no finished instance cannot be resolved, so reading stops with an
      // exception.
      if (identityMap.isReserved(id)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
        search = (HomePage.Search) identityMap.get(id);
      }
    } else {
      // Registered before its fields are read, in line with the other section readers.
      int reservation = identityMap.reserve();
      search = new HomePage.Search();
      identityMap.put(reservation, search);
      search.sectionName = parcel.readString();
      search.bg = parcel.readString();
      search.gravity = parcel.readString();
      search.style = parcel.readString();
      search.title = parcel.readString();
      search.searchHint = parcel.readString();
      search.order = parcel.readInt();
      // Stores the finished section under the writer's id.
      identityMap.put(id, search);
    }
    return search;
  }


}
