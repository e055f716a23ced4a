/*
 * Parcels a CustomizeTripOptions.Preference as an identity int, customizationId, its Customization
 * and its options list. Customization and Option records are written through their own wrappers
 * with the shared IdentityCollection. As a result, when the Customization's options hold the same
 * Option objects as this Preference, those Options are carried in full once.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CustomizeTripOptions$Preference$$Parcelable implements Parcelable, ParcelWrapper<CustomizeTripOptions.Preference> {

  private CustomizeTripOptions.Preference preference;

  public CustomizeTripOptions$Preference$$Parcelable(CustomizeTripOptions.Preference value) {
    preference = value;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(preference, parcel, flags, new IdentityCollection());
  }

  public static void write(CustomizeTripOptions.Preference preference, Parcel parcel, int flags, IdentityCollection context) {
    int identity = context.getKey(preference);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      identity = context.put(preference);
      parcel.writeInt(identity);
      parcel.writeInt(preference.customizationId);
      // The nested Customization is written in place after customizationId, starting with its own
      // identity int.
      CustomizeTripOptions$Customization$$Parcelable.write(preference.customization, parcel, flags, context);
      if (preference.options == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(preference.options.size());
        for (CustomizeTripOptions.Option option : preference.options) {
          CustomizeTripOptions$Option$$Parcelable.write(option, parcel, flags, context);
        }
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public CustomizeTripOptions.Preference getParcel() {
    return preference;
  }

  /**
   * Rebuilds the fields in write's order: customizationId, then the Customization, then options.
   */
  public static CustomizeTripOptions.Preference read(Parcel parcel, IdentityCollection context) {
    int identity = parcel.readInt();
    CustomizeTripOptions.Preference preference;
    if (context.containsKey(identity)) {
      if (context.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      preference = (CustomizeTripOptions.Preference) context.get(identity);
    } else {
      int reservedIdentity = context.reserve();
      preference = new CustomizeTripOptions.Preference();
      context.put(reservedIdentity, preference);
      preference.customizationId = parcel.readInt();
      preference.customization = CustomizeTripOptions$Customization$$Parcelable.read(parcel, context);
      // A negative size leaves options null. Otherwise that many Options are read, and each may
      // resolve to an instance already read in this parcel, for example one first seen inside the
      // Customization.
      int size = parcel.readInt();
      java.util.ArrayList<CustomizeTripOptions.Option> list;
      if (size < 0) {
        list = null;
      } else {
        list = new java.util.ArrayList<CustomizeTripOptions.Option>(size);
        for (int i = 0; i < size; i++) {
          list.add(CustomizeTripOptions$Option$$Parcelable.read(parcel, context));
        }
      }
      preference.options = list;
      context.put(identity, preference);
    }
    return preference;
  }

  public static final Parcelable.Creator<CustomizeTripOptions$Preference$$Parcelable> CREATOR = new Parcelable.Creator<CustomizeTripOptions$Preference$$Parcelable>() {
    @Override
    public CustomizeTripOptions$Preference$$Parcelable[] newArray(int size) {
      return new CustomizeTripOptions$Preference$$Parcelable[size];
    }

    @Override
    public CustomizeTripOptions$Preference$$Parcelable createFromParcel(Parcel parcel) {
      return new CustomizeTripOptions$Preference$$Parcelable(read(parcel, new IdentityCollection()));
    }
  };
}
