/*
 * Parcels a CustomizeTripOptions.Option as an identity int, the val string list, then metaName,
 * name, optionId, misc and tags. Both the Customization and Preference wrappers call it with their
 * IdentityCollection. An Option object reached from both is therefore written in full the first
 * time and as its identity only afterwards.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CustomizeTripOptions$Option$$Parcelable implements Parcelable, ParcelWrapper<CustomizeTripOptions.Option> {

  private CustomizeTripOptions.Option option;

  public CustomizeTripOptions$Option$$Parcelable(CustomizeTripOptions.Option value) {
    option = value;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(option, parcel, flags, new IdentityCollection());
  }

  public static void write(CustomizeTripOptions.Option option, Parcel parcel, int flags, IdentityCollection context) {
    int identity = context.getKey(option);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      identity = context.put(option);
      parcel.writeInt(identity);
      // val uses the count header: -1 for null, otherwise the count followed by that many strings.
      // For example, two strings write 2 and then each string.
      if (option.val == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(option.val.size());
        for (String item : option.val) {
          parcel.writeString(item);
        }
      }
      parcel.writeString(option.metaName);
      parcel.writeString(option.name);
      parcel.writeInt(option.optionId);
      parcel.writeString(option.misc);
      parcel.writeString(option.tags);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public CustomizeTripOptions.Option getParcel() {
    return option;
  }

  /**
   * The read order must match write exactly, because strings and ints carry no tags in the parcel.
   */
  public static CustomizeTripOptions.Option read(Parcel parcel, IdentityCollection context) {
    int identity = parcel.readInt();
    CustomizeTripOptions.Option option;
    if (context.containsKey(identity)) {
      if (context.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      option = (CustomizeTripOptions.Option) context.get(identity);
    } else {
      int reservedIdentity = context.reserve();
      option = new CustomizeTripOptions.Option();
      context.put(reservedIdentity, option);
      int size = parcel.readInt();
      java.util.ArrayList<String> list;
      // A header of -1 restores val as null instead of the empty list the field starts with.
      if (size < 0) {
        list = null;
      } else {
        list = new java.util.ArrayList<String>(size);
        for (int i = 0; i < size; i++) {
          list.add(parcel.readString());
        }
      }
      option.val = list;
      option.metaName = parcel.readString();
      option.name = parcel.readString();
      option.optionId = parcel.readInt();
      option.misc = parcel.readString();
      // tags is written as is, so a null tags value comes back null even though the field defaults
      // to an empty string.
      option.tags = parcel.readString();
      context.put(identity, option);
    }
    return option;
  }

  public static final Parcelable.Creator<CustomizeTripOptions$Option$$Parcelable> CREATOR = new Parcelable.Creator<CustomizeTripOptions$Option$$Parcelable>() {
    @Override
    public CustomizeTripOptions$Option$$Parcelable[] newArray(int size) {
      return new CustomizeTripOptions$Option$$Parcelable[size];
    }

    @Override
    public CustomizeTripOptions$Option$$Parcelable createFromParcel(Parcel parcel) {
      return new CustomizeTripOptions$Option$$Parcelable(read(parcel, new IdentityCollection()));
    }
  };
}
