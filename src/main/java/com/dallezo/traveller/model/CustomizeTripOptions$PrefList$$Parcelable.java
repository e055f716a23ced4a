/*
 * Parcels a CustomizeTripOptions.PrefList, an ArrayList of ReqTripUserPref that also carries a
 * customizationId. The list object itself is tracked by identity, and each element goes through
 * the ReqTripUserPref wrapper with the same IdentityCollection. Because the PrefList is itself the
 * list, there is no null header for it.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallezo.traveller.model.slider.ReqTripUserPref;
import com.dallezo.traveller.model.slider.ReqTripUserPref$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcels a PrefList as its identity, customizationId and elements.
 */
public class CustomizeTripOptions$PrefList$$Parcelable implements Parcelable, ParcelWrapper<CustomizeTripOptions.PrefList> {

  private CustomizeTripOptions.PrefList prefList;

  public CustomizeTripOptions$PrefList$$Parcelable(CustomizeTripOptions.PrefList value) {
    prefList = value;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(prefList, parcel, flags, new IdentityCollection());
  }

  public static void write(CustomizeTripOptions.PrefList prefList, Parcel parcel, int flags, IdentityCollection context) {
    int identity = context.getKey(prefList);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      identity = context.put(prefList);
      parcel.writeInt(identity);
      parcel.writeString(prefList.customizationId);
      // There is no -1 case here, since the list is the object being written; an empty PrefList
      // writes 0.
      parcel.writeInt(prefList.size());
      for (ReqTripUserPref pref : prefList) {
        ReqTripUserPref$$Parcelable.write(pref, parcel, flags, context);
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public CustomizeTripOptions.PrefList getParcel() {
    return prefList;
  }

  public static CustomizeTripOptions.PrefList read(Parcel parcel, IdentityCollection context) {
    int identity = parcel.readInt();
    CustomizeTripOptions.PrefList prefList;
    if (context.containsKey(identity)) {
      if (context.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      prefList = (CustomizeTripOptions.PrefList) context.get(identity);
    } else {
      int reservedIdentity = context.reserve();
      prefList = new CustomizeTripOptions.PrefList();
      context.put(reservedIdentity, prefList);
      prefList.customizationId = parcel.readString();
      // Unlike the other read methods in these wrappers, this one records the object under its
      // parcel identity before the elements are read, so elements are added to a list that is
      // already registered.
      context.put(identity, prefList);
      // Counts down from the stored size, so 3 reads three elements. A value of 0 or less adds
      // nothing and leaves the list empty.
      for (int size = parcel.readInt(); size > 0; size--) {
        prefList.add(ReqTripUserPref$$Parcelable.read(parcel, context));
      }
    }
    return prefList;
  }

  public static final Parcelable.Creator<CustomizeTripOptions$PrefList$$Parcelable> CREATOR = new Parcelable.Creator<CustomizeTripOptions$PrefList$$Parcelable>() {
    @Override
    public CustomizeTripOptions$PrefList$$Parcelable[] newArray(int size) {
      return new CustomizeTripOptions$PrefList$$Parcelable[size];
    }

    @Override
    public CustomizeTripOptions$PrefList$$Parcelable createFromParcel(Parcel parcel) {
      return new CustomizeTripOptions$PrefList$$Parcelable(read(parcel, new IdentityCollection()));
    }
  };
}
