package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.dde;
import unnamed.ddg;
import unnamed.ddh;

/**
 * Parcels a PrefList as its identity and customizationId only. The list elements are not written,
 * so a PrefList read back holds no elements.
 */
public class CustomizeTripOptions$PrefList$$Parcelable implements Parcelable, ddg<CustomizeTripOptions.PrefList> {

  private CustomizeTripOptions.PrefList prefList;

  public CustomizeTripOptions$PrefList$$Parcelable(CustomizeTripOptions.PrefList value) {
    prefList = value;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(prefList, parcel, flags, new dde());
  }

  public static void write(CustomizeTripOptions.PrefList prefList, Parcel parcel, int flags, dde context) {
    int identity = context.b(prefList);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      identity = context.a(prefList);
      parcel.writeInt(identity);
      // A null customizationId goes through writeString and reads back as null.
      parcel.writeString(prefList.customizationId);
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

  public static CustomizeTripOptions.PrefList read(Parcel parcel, dde context) {
    int identity = parcel.readInt();
    CustomizeTripOptions.PrefList prefList;
    if (context.a(identity)) {
      if (context.b(identity)) {
        throw new ddh("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      prefList = (CustomizeTripOptions.PrefList) context.c(identity);
    } else {
      int reservedIdentity = context.a();
      prefList = new CustomizeTripOptions.PrefList();
      context.a(reservedIdentity, prefList);
      // Equality goes by customizationId, so once this is read the result equals the written list
      // regardless of elements.
      prefList.customizationId = parcel.readString();
      context.a(identity, prefList);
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
      return new CustomizeTripOptions$PrefList$$Parcelable(read(parcel, new dde()));
    }
  };
}
