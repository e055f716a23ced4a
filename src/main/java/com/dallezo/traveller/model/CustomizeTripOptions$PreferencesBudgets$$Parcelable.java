/*
 * Parcels a CustomizeTripOptions.PreferencesBudgets as an identity int, flight, the nested Hotels
 * record and currency. It is called from the CustomizeTripOptions wrapper and in turn calls the
 * Hotels wrapper, which calls the Budget wrapper, all with one IdentityCollection. This makes it
 * the middle link of a three-level chain.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CustomizeTripOptions$PreferencesBudgets$$Parcelable implements Parcelable, ParcelWrapper<CustomizeTripOptions.PreferencesBudgets> {

  private CustomizeTripOptions.PreferencesBudgets preferencesBudgets;

  public CustomizeTripOptions$PreferencesBudgets$$Parcelable(CustomizeTripOptions.PreferencesBudgets value) {
    preferencesBudgets = value;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(preferencesBudgets, parcel, flags, new IdentityCollection());
  }

  public static void write(CustomizeTripOptions.PreferencesBudgets preferencesBudgets, Parcel parcel, int flags, IdentityCollection context) {
    int identity = context.getKey(preferencesBudgets);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      identity = context.put(preferencesBudgets);
      parcel.writeInt(identity);
      parcel.writeInt(preferencesBudgets.flight);
      // Hotels is written between flight and currency, so read must fetch the nested record at
      // exactly this point.
      CustomizeTripOptions$Hotels$$Parcelable.write(preferencesBudgets.hotels, parcel, flags, context);
      parcel.writeString(preferencesBudgets.currency);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public CustomizeTripOptions.PreferencesBudgets getParcel() {
    return preferencesBudgets;
  }

  /**
   * The first time an identity is seen, this creates a PreferencesBudgets and reads flight, Hotels
   * and currency in that order. A repeated identity returns the instance built earlier in this
   * parcel.
   */
  public static CustomizeTripOptions.PreferencesBudgets read(Parcel parcel, IdentityCollection context) {
    int identity = parcel.readInt();
    CustomizeTripOptions.PreferencesBudgets preferencesBudgets;
    if (context.containsKey(identity)) {
      if (context.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      preferencesBudgets = (CustomizeTripOptions.PreferencesBudgets) context.get(identity);
    } else {
      int reservedIdentity = context.reserve();
      preferencesBudgets = new CustomizeTripOptions.PreferencesBudgets();
      context.put(reservedIdentity, preferencesBudgets);
      preferencesBudgets.flight = parcel.readInt();
      preferencesBudgets.hotels = CustomizeTripOptions$Hotels$$Parcelable.read(parcel, context);
      preferencesBudgets.currency = parcel.readString();
      context.put(identity, preferencesBudgets);
    }
    return preferencesBudgets;
  }

  public static final Parcelable.Creator<CustomizeTripOptions$PreferencesBudgets$$Parcelable> CREATOR = new Parcelable.Creator<CustomizeTripOptions$PreferencesBudgets$$Parcelable>() {
    @Override
    public CustomizeTripOptions$PreferencesBudgets$$Parcelable[] newArray(int size) {
      return new CustomizeTripOptions$PreferencesBudgets$$Parcelable[size];
    }

    @Override
    public CustomizeTripOptions$PreferencesBudgets$$Parcelable createFromParcel(Parcel parcel) {
      return new CustomizeTripOptions$PreferencesBudgets$$Parcelable(read(parcel, new IdentityCollection()));
    }
  };
}
