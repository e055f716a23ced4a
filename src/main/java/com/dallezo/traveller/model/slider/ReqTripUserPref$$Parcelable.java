/*
 * Carries ReqTripUserPref objects through an Android Parcel using Parceler's ParcelWrapper
 * contract. writeToParcel and the CREATOR each start a fresh IdentityCollection and hand off to
 * the static write and read, which record three strings after an identity id. An object written
 * twice with the same collection is stored once and read back as the same instance. read must take
 * the strings in the order write puts them.
 */
package com.dallezo.traveller.model.slider;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ReqTripUserPref$$Parcelable
  implements Parcelable, ParcelWrapper<ReqTripUserPref>
{
  public static final Parcelable.Creator<ReqTripUserPref$$Parcelable> CREATOR = new Parcelable.Creator()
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

    public ReqTripUserPref$$Parcelable createWrapper(Parcel parcel)
    {
      return new ReqTripUserPref$$Parcelable(ReqTripUserPref$$Parcelable.read(parcel, new IdentityCollection()));
    }
    
    public ReqTripUserPref$$Parcelable[] newWrapperArray(int size)
    {
      return new ReqTripUserPref$$Parcelable[size];
    }
  };
  private ReqTripUserPref reqTripUserPref$$0;
  
  public ReqTripUserPref$$Parcelable(ReqTripUserPref reqTripUserPref)
  {
    this.reqTripUserPref$$0 = reqTripUserPref;
  }
  
  public static ReqTripUserPref read(Parcel parcel, IdentityCollection identityMap)
  {
    // The id decides the path. A known, finished id returns the instance built earlier, and a
    // reserved id means that object is still mid-build and signals a loop.
    int i = parcel.readInt();
    ReqTripUserPref reqTripUserPref;
    if (identityMap.containsKey(i))
    {
      if (identityMap.isReserved(i)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      reqTripUserPref = (ReqTripUserPref)identityMap.get(i);
      return reqTripUserPref;
    }
    int j = identityMap.reserve();
    // The object is registered in the reserved slot first, then under the read id after its three
    // strings are set.
    reqTripUserPref = new ReqTripUserPref();
    identityMap.put(j, reqTripUserPref);
    reqTripUserPref.customizationId = parcel.readString();
    reqTripUserPref.optionId = parcel.readString();
    reqTripUserPref.userInput = parcel.readString();
    identityMap.put(i, reqTripUserPref);
    return reqTripUserPref;
  }
  
  public static void write(ReqTripUserPref reqTripUserPref, Parcel parcel, int flags, IdentityCollection identityMap)
  {
    // getKey gives -1 for an object not yet written in this collection. For a known object only
    // its id goes out.
    int i = identityMap.getKey(reqTripUserPref);
    if (i != -1)
    {
      parcel.writeInt(i);
      return;
    }
    parcel.writeInt(identityMap.put(reqTripUserPref));
    // The order must match read: customizationId, optionId, userInput. Null strings round-trip as
    // null through writeString and readString.
    parcel.writeString(reqTripUserPref.customizationId);
    parcel.writeString(reqTripUserPref.optionId);
    parcel.writeString(reqTripUserPref.userInput);
  }
  
  @Override
  public int describeContents()
  {
    return 0;
  }
  
  @Override
  public ReqTripUserPref getParcel()
  {
    return this.reqTripUserPref$$0;
  }
  
  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    // Each top-level write gets a new IdentityCollection, as each read in createWrapper does.
    write(this.reqTripUserPref$$0, parcel, flags, new IdentityCollection());
  }
}
