/*
 * Parcels a CustomizeTripOptions.Customization as an identity int, then metaName, qtype,
 * valueType, the options list, and finally id and title. Options are handed to the Option wrapper
 * with the same IdentityCollection, so an Option shared between this Customization and a
 * Preference's options list is stored in full only once per parcel.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CustomizeTripOptions$Customization$$Parcelable implements Parcelable, ParcelWrapper<CustomizeTripOptions.Customization> {

  private CustomizeTripOptions.Customization customization;

  public CustomizeTripOptions$Customization$$Parcelable(CustomizeTripOptions.Customization value) {
    customization = value;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(customization, parcel, flags, new IdentityCollection());
  }

  public static void write(CustomizeTripOptions.Customization customization, Parcel parcel, int flags, IdentityCollection context) {
    int identity = context.getKey(customization);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      identity = context.put(customization);
      parcel.writeInt(identity);
      parcel.writeString(customization.metaName);
      parcel.writeString(customization.qtype);
      parcel.writeString(customization.valueType);
      // A null list writes -1; otherwise the count is written, followed by each Option in turn.
      if (customization.options == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(customization.options.size());
        for (CustomizeTripOptions.Option option : customization.options) {
          CustomizeTripOptions$Option$$Parcelable.write(option, parcel, flags, context);
        }
      }
      parcel.writeInt(customization.id);
      parcel.writeString(customization.title);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public CustomizeTripOptions.Customization getParcel() {
    return customization;
  }

  /**
   * The first time an identity is seen, this creates a Customization whose field defaults
   * (valueType and an empty options list) are then overwritten by the parceled values, including
   * null ones.
   */
  public static CustomizeTripOptions.Customization read(Parcel parcel, IdentityCollection context) {
    int identity = parcel.readInt();
    CustomizeTripOptions.Customization customization;
    if (context.containsKey(identity)) {
      if (context.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      customization = (CustomizeTripOptions.Customization) context.get(identity);
    } else {
      int reservedIdentity = context.reserve();
      customization = new CustomizeTripOptions.Customization();
      context.put(reservedIdentity, customization);
      customization.metaName = parcel.readString();
      customization.qtype = parcel.readString();
      customization.valueType = parcel.readString();
      // A negative size restores options as null rather than the empty default, and a size of 0
      // gives an empty list.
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
      customization.options = list;
      // id is read after the options, matching the position where write put it.
      customization.id = parcel.readInt();
      customization.title = parcel.readString();
      context.put(identity, customization);
    }
    return customization;
  }

  public static final Parcelable.Creator<CustomizeTripOptions$Customization$$Parcelable> CREATOR = new Parcelable.Creator<CustomizeTripOptions$Customization$$Parcelable>() {
    @Override
    public CustomizeTripOptions$Customization$$Parcelable[] newArray(int size) {
      return new CustomizeTripOptions$Customization$$Parcelable[size];
    }

    @Override
    public CustomizeTripOptions$Customization$$Parcelable createFromParcel(Parcel parcel) {
      return new CustomizeTripOptions$Customization$$Parcelable(read(parcel, new IdentityCollection()));
    }
  };
}
