/*
 * Serializes a FiltersData.Option into a Parcel as four values and restores it. It shares the
 * caller's IdentityCollection, so the same Option instance appearing twice in a tree is written
 * once and read back as one object.
 */
package com.dallezo.traveller.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class FiltersData$Option$$Parcelable implements Parcelable, ParcelWrapper<FiltersData.Option> {
  private FiltersData.Option option;

  public FiltersData$Option$$Parcelable(FiltersData.Option option) {
    this.option = option;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flag) {
    write(option, parcel, flag, new IdentityCollection());
  }

  public static void write(FiltersData.Option option, Parcel parcel, int flags, IdentityCollection map) {
    // When the collection already knows this option, only its key goes out. The reader finds that
    // key in its own collection and returns the existing object without reading any fields.
    int location = map.getKey(option);
    if (location != -1) {
      parcel.writeInt(location);
    } else {
      // The field order here is title, icon_name, value, then selected as 1 or 0, and read
      // consumes them in exactly that order.
      int index = map.put(option);
      parcel.writeInt(index);
      parcel.writeString(option.title);
      parcel.writeString(option.icon_name);
      parcel.writeString(option.value);
      parcel.writeInt(option.selected ? 1 : 0);

    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public FiltersData.Option getParcel() {
    return option;
  }

  public static final Creator<FiltersData$Option$$Parcelable> CREATOR
      = new Creator<FiltersData$Option$$Parcelable>() {
    public FiltersData$Option$$Parcelable createFromParcel(Parcel parcel) {
      return new FiltersData$Option$$Parcelable(read(parcel, new IdentityCollection()));
    }

    public FiltersData$Option$$Parcelable[] newArray(int size) {
      return new FiltersData$Option$$Parcelable[size];
    }
  };

  public static FiltersData.Option read(Parcel parcel, IdentityCollection map) {
    int id = parcel.readInt();
    if (map.containsKey(id)) {
      if (map.isReserved(id)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (FiltersData.Option) map.get(id);
    }
    FiltersData.Option option = null;
    // The new option is registered before its fields are read, mirroring the other wrappers. The
    // final put keys it by the id read from the stream.
    int index = map.reserve();
    option = new FiltersData.Option();
    map.put(index, option);
    option.title = parcel.readString();
    option.icon_name = parcel.readString();
    option.value = parcel.readString();
    option.selected = parcel.readInt() == 1;
    map.put(id,option);
    return option;
  }
}
