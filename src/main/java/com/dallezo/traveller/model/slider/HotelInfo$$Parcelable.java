/*
 * Converts HotelInfo objects to and from an Android Parcel through Parceler's ParcelWrapper
 * contract. writeToParcel and CREATOR.createFromParcel each start a fresh IdentityCollection and
 * delegate to the static write and read. Question$$Parcelable also calls those two methods with
 * its own shared collection, so hotel rows inside a question draw ids from the question's
 * collection. write emits an id followed by five fields, or only the id for an object already
 * written, and read must consume the same fields in the same order.
 */
package com.dallezo.traveller.model.slider;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class HotelInfo$$Parcelable
  implements Parcelable, ParcelWrapper<HotelInfo>
{
  public static final Parcelable.Creator<HotelInfo$$Parcelable> CREATOR = new Parcelable.Creator()
  {
    @Override
    public Object createFromParcel(Parcel parcel)
    {
      return createWrapper(parcel);
    }

    @Override
    public Object[] newArray(int size)
    {
      return newWrapperArray(size);
    }

    public HotelInfo$$Parcelable createWrapper(Parcel parcel)
    {
      return new HotelInfo$$Parcelable(HotelInfo$$Parcelable.read(parcel, new IdentityCollection()));
    }
    
    public HotelInfo$$Parcelable[] newWrapperArray(int size)
    {
      return new HotelInfo$$Parcelable[size];
    }
  };
  private HotelInfo hotelInfo$$0;
  
  public HotelInfo$$Parcelable(HotelInfo hotelInfo)
  {
    this.hotelInfo$$0 = hotelInfo;
  }
  
  public static HotelInfo read(Parcel parcel, IdentityCollection identityMap)
  {
    // The leading int is the object's identity id. An id already seen returns the existing
    // instance, so shared references survive the round trip.
    int i = parcel.readInt();
    HotelInfo hotelInfo;
    if (identityMap.containsKey(i))
    {
      // A reserved id means that object is still being built higher up in this read, so a loop was
      // found and reading stops.
      if (identityMap.isReserved(i)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      hotelInfo = (HotelInfo)identityMap.get(i);
      return hotelInfo;
    }
    int j = identityMap.reserve();
    // The object is registered before its fields are read, and again under the read id once it is
    // filled.
    hotelInfo = new HotelInfo();
    identityMap.put(j, hotelInfo);
    hotelInfo.standard = parcel.readInt();
    hotelInfo.deluxe = parcel.readInt();
    hotelInfo.min = parcel.readInt();
    hotelInfo.type = parcel.readString();
    hotelInfo.budget = parcel.readInt();
    identityMap.put(i, hotelInfo);
    return hotelInfo;
  }
  
  public static void write(HotelInfo hotelInfo, Parcel parcel, int flags, IdentityCollection identityMap)
  {
    // getKey gives -1 for an object not yet written in this collection.
    int i = identityMap.getKey(hotelInfo);
    if (i != -1)
    {
      parcel.writeInt(i);
      return;
    }
    // put assigns and returns a new id, which is written ahead of the fields. read expects
    // standard, deluxe, min, type and budget in this order.
    parcel.writeInt(identityMap.put(hotelInfo));
    parcel.writeInt(hotelInfo.standard);
    parcel.writeInt(hotelInfo.deluxe);
    parcel.writeInt(hotelInfo.min);
    parcel.writeString(hotelInfo.type);
    parcel.writeInt(hotelInfo.budget);
  }
  
  @Override
  public int describeContents()
  {
    return 0;
  }
  
  @Override
  public HotelInfo getParcel()
  {
    return this.hotelInfo$$0;
  }
  
  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    // Each top-level write gets a new IdentityCollection, as each read in createWrapper does.
    write(this.hotelInfo$$0, parcel, flags, new IdentityCollection());
  }
}
